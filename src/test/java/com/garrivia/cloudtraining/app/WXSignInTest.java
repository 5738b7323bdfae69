/*
 * Drives WeChat sign-in from MainActivity's button through WXEntryActivity to the app server under
 * Robolectric. start() points both base URLs at one local server and builds MainActivity, and
 * answer() hands WXEntryActivity a SendAuth answer. HTTP runs on OkHttp threads while dialogs are
 * posted to the main looper, so checks go through waitFor, which idles that looper. MockWebServer
 * replies in queue order whatever the path, so request counts show how far a flow got.
 */
package com.garrivia.cloudtraining.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.garrivia.cloudtraining.app.util.UserUtil;
import com.garrivia.cloudtraining.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// WeChat sign-in. The WeChat app's stand-in lives here: a package com.tencent.mm, and its answer sent back with MMessageActV2.
@RunWith(RobolectricTestRunner.class)
public class WXSignInTest {
    /**
     * The profile-update test expects this unionid, nickname and headimgurl in its form, and the
     * broken-answer test removes city from it.
     */
    static final String USER_INFO_JSON = "{\"openid\":\"o\",\"nickname\":\"新昵称\",\"sex\":1,\"province\":\"p\","
            + "\"city\":\"c\",\"country\":\"CN\",\"headimgurl\":\"http://h/1.png\",\"privilege\":[],\"unionid\":\"u\"}";

    MainActivity main;
    SharedPreferences sp;

    // The README's start command runs this: the user's sign-in, through StubServer
    @Test
    public void signsInThroughStubServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs StubServer as a single-file program with the test's own JVM; the relative paths
        // need the project root as working directory.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java",
                String.valueOf(port)).redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        try {
            // Retries every 100 ms until StubServer accepts connections, and rethrows the last
            // connect error after about 300 tries, some 30 seconds.
            for (int i = 0; ; i++) {
                try (Socket s = new Socket("localhost", port)) {
                    break;
                } catch (Exception e) {
                    if (i > 300) throw e;
                    Thread.sleep(100);
                }
            }
            start("http://localhost:" + port, "0");
            main.findViewById(R.id.btn_wx_login).performClick();
            Intent req = shadowOf(main).getNextStartedActivity();
            assertEquals("com.tencent.mm", req.getComponent().getPackageName());
            assertEquals("snsapi_userinfo", new SendAuth.Req(req.getExtras()).scope);

            // StubServer derives everything from the code: c1 gives token_c1, openid_c1,
            // unionid_c1, a nickname ending in c1, and, as its first account, user ID 1.
            answer(0, "c1");
            waitFor(() -> dialogMessage().startsWith("登录成功"));
            System.out.println("result dialog:\n" + dialogMessage());
            // Commas became line breaks; the phone number is empty because StubServer's new
            // account has none.
            assertEquals("登录成功\n用户ID：1\n用户名：微信用户c1\n手机号：", dialogMessage());
            assertEquals("c1|token_c1|openid_c1|unionid_c1|微信用户c1|http://localhost/head/c1.png|1|微信用户c1",
                    String.join("|", sp.getString(UserUtil.KEY_WX_CODE, ""), sp.getString(UserUtil.KEY_WX_TOKEN, ""),
                            sp.getString(UserUtil.KEY_WX_OPENID, ""), sp.getString(UserUtil.KEY_WX_ID, ""),
                            sp.getString(UserUtil.KEY_WX_NICKNAME, ""), sp.getString(UserUtil.KEY_WX_FIGURE, ""),
                            sp.getString(UserUtil.KEY_USER_ID, ""), sp.getString(UserUtil.KEY_USER_NAME, "")));
            assertTrue(sp.getString(UserUtil.KEY_WX_INFO, "").contains("\"unionid\":\"unionid_c1\""));
            assertEquals("1", UserUtil.USER_INFO.getUserId());
        } finally {
            stub.destroy();
        }
    }

    @Test
    public void changedProfileIsSentToServerWithoutSignIn() throws Exception {
        MockWebServer server = wechat(USER_INFO_JSON);
        // An older nickname is stored first, so the check below shows it replaced by the one
        // WeChat returned.
        sp().edit().putString(UserUtil.KEY_WX_NICKNAME, "旧昵称").commit();
        start(server.url("").toString(), "1");
        answer(0, "c");
        // Token, user-info and /updateUserWXInfo requests; the first two are taken and dropped.
        waitFor(() -> server.getRequestCount() == 3);
        server.takeRequest();
        server.takeRequest();
        RecordedRequest update = server.takeRequest();
        assertEquals("/updateUserWXInfo", update.getPath());
        String form = URLDecoder.decode(update.getBody().readUtf8(), "UTF-8");
        assertEquals("unionid=u&nickname=新昵称&headimgurl=http://h/1.png", form);
        assertEquals("新昵称", sp.getString(UserUtil.KEY_WX_NICKNAME, ""));
        // After a pause and a looper idle the count is still 3, showing that act type "1" sends no
        // /loginByWX.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void refusedSignInStoresNothing() throws Exception {
        MockWebServer server = wechat(USER_INFO_JSON);
        start(server.url("").toString(), "0");
        // errCode -2 with a code: after 300 ms no code is stored and no request was made.
        answer(-2, "c");
        Thread.sleep(300);
        assertFalse(sp.contains(UserUtil.KEY_WX_CODE));
        assertEquals(0, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void brokenWeChatAnswerShowsFailureBeforeSignIn() throws Exception {
        MockWebServer server = new MockWebServer();
        // An error object in place of a token: org.json's message for the missing key reaches the
        // dialog after just one request.
        server.enqueue(new MockResponse().setBody("{\"errcode\":40163,\"errmsg\":\"code been used\"}"));
        start(server.url("").toString(), "0");
        answer(0, "c");
        waitFor(() -> dialogMessage().equals("登录失败\nNo value for access_token"));
        assertEquals(1, server.getRequestCount());
        server.shutdown();

        // Second round on a new server: the user-info reply lacks city, so the flow stops after
        // two requests, leaving the queued server reply unused and no unionid stored.
        server = wechat(USER_INFO_JSON.replace("\"city\":\"c\",", ""));
        start(server.url("").toString(), "0");
        answer(0, "c");
        waitFor(() -> dialogMessage().equals("登录失败\nNo value for city"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.getRequestCount());
        assertFalse(sp.contains(UserUtil.KEY_WX_ID));
        server.shutdown();
    }

    @Test
    public void serverDownShowsFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        // Starting and stopping the server gives an address where nothing listens, so the call
        // fails and onFailure reports it.
        server.start();
        server.shutdown();
        start(server.url("").toString(), "0");
        ClientAPI.loginByWX("u", "n", "h");
        waitFor(() -> dialogMessage().startsWith("登录失败"));
        assertFalse(sp.contains(UserUtil.KEY_USER_ID));
    }

    SharedPreferences sp() {
        return sp = RuntimeEnvironment.getApplication().getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE);
    }

    void start(String url, String actType) {
        Constants.WX_API_URL = Constants.SERVER_URL = url.replaceAll("/$", "");
        Constants.WX_ACT_TYPE = actType;
        sp();
        // Built after the URLs are set; onCreate reloads USER_INFO from preferences and makes this
        // activity ClientAPI.activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(wechat);
    }

    // WeChat answers: a SendAuth.Resp sent to the app's WXEntryActivity
    void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.targetClassName = main.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(main, args);
        Intent intent = shadowOf(main).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Only create() runs, so whatever WXEntryActivity does with the answer must start in
        // onCreate.
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
    }

    static MockWebServer wechat(String userInfo) throws Exception {
        MockWebServer server = new MockWebServer();
        // Served in order: token reply, user info, then "{}" for the third request, which goes to
        // the app server.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"t\",\"openid\":\"o\"}"));
        server.enqueue(new MockResponse().setBody(userInfo));
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        return server;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 polls 20 ms apart, about 10 seconds; idling the main looper runs the
        // runOnUiThread posts that open dialogs.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
