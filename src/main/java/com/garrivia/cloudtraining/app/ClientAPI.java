/*
 * Sends form-encoded POSTs to the app's server through OkHttp and reports WeChat sign-in on
 * screen. loginByWX opens a progress dialog and posts the WeChat identity to /loginByWX. A 2xx
 * JSON reply stores userId, userName and phoneNumber both in the USER_INFO preferences and in
 * UserUtil.USER_INFO. Network errors, other status codes and malformed replies also end in
 * showLoginResult, which swaps the progress dialog for a result dialog. The static activity must
 * be set, as MainActivity.onCreate does, before any call.
 */
package com.garrivia.cloudtraining.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garrivia.cloudtraining.app.util.CommonUtil;
import com.garrivia.cloudtraining.app.util.UserUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// The app's client of its own server (Constants.SERVER_URL).
public class ClientAPI {
    // MainActivity: shows the dialogs and holds the "USER_INFO" preferences
    public static Activity activity;

    public static void loginByWX(String unionid, String nickname, String headimgurl) {
        CommonUtil.showProgressDialog(activity, "", "");
        FormBody body = new FormBody.Builder().add("unionid", unionid)
                .add("nickname", nickname).add("headimgurl", headimgurl).build();
        post("/loginByWX", body, new Callback() {

            @Override
            public void onFailure(Call call, IOException error) {
                // The result dialog turns commas into line breaks (AppTest checks this), so the
                // error text shows on its own line under the failure text.
                showLoginResult("登录失败," + error.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                // A non-2xx status fails the login even when the body is JSON; a 404, for example,
                // shows a line reading "HTTP 404".
                if (!response.isSuccessful()) {
                    showLoginResult("登录失败,HTTP " + response.code());
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(jsonStr);
                    // getString throws when a key is absent, and saving only starts after all
                    // three reads, so an incomplete reply stores nothing.
                    String userId = jo.getString("userId");
                    String userName = jo.getString("userName");
                    String phoneNumber = jo.getString("phoneNumber");
                    SharedPreferences sp = activity.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE);
                    // The password is blanked, and the WeChat and QQ tokens already in USER_INFO
                    // are passed through.
                    UserUtil.SaveUserInfo(sp, userId, userName, "", phoneNumber, UserUtil.USER_INFO.getWxToken(),
                            UserUtil.USER_INFO.getQqToken());
                    UserUtil.USER_INFO.setUserId(userId);
                    UserUtil.USER_INFO.setUserName(userName);
                    UserUtil.USER_INFO.setPassword("");
                    UserUtil.USER_INFO.setPhoneNumber(phoneNumber);
                    showLoginResult("登录成功,用户ID：" + userId + ",用户名：" + userName + ",手机号：" + phoneNumber);
                } catch (JSONException e) {
                    showLoginResult("登录失败," + e.getMessage());
                }
            }
        });
    }

    public static void updateUserWXInfo(String nickname, String headimgurl) {
        // The unionid comes from USER_INFO, not a parameter, so the WeChat id must be stored
        // before this call; the outcome is only logged.
        FormBody body = new FormBody.Builder().add("unionid", UserUtil.USER_INFO.getWxId())
                .add("nickname", nickname).add("headimgurl", headimgurl).build();
        post("/updateUserWXInfo", body, new Callback() {

            @Override
            public void onFailure(Call call, IOException error) {
                Log.d("ClientAPI", "updateUserWXInfo: " + error.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("ClientAPI", "updateUserWXInfo: " + response.code() + " " + response.body().string());
            }
        });
    }

    private static void post(String path, FormBody body, Callback callback) {
        OkHttpClient okhttpclient = new OkHttpClient();
        // Paths start with "/", so SERVER_URL must not end in one.
        Request request = new Request.Builder().url(Constants.SERVER_URL + path).post(body).build();
        // enqueue returns at once; the callbacks run later on an OkHttp worker thread.
        okhttpclient.newCall(request).enqueue(callback);
    }

    public static void showLoginResult(final String message) {
        // Dialogs must be touched on the UI thread, and the OkHttp callbacks that call this method
        // do not run there.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CommonUtil.dismissDialog();
                CommonUtil.showResultDialog(activity, message, "微信登录");
            }
        });
    }
}
