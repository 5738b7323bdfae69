/*
 * Robolectric tests of MainActivity's start-up and of the storage, device-info and dialog helpers
 * that sign-in relies on. Robolectric gives each test a new application with empty preferences, so
 * the first-open test can expect both flags unset.
 */
package com.garrivia.cloudtraining.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.garrivia.cloudtraining.app.dto.UserInfo;
import com.garrivia.cloudtraining.app.util.CommonUtil;
import com.garrivia.cloudtraining.app.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences sp = app.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE);

    @Test
    public void startLoadsStoredAccountAndShowsLoginButton() {
        UserUtil.SaveUserInfo(sp, "7", "张三", "", "13800000000", "unionid", "");
        UserUtil.SaveWXNickname(sp, "三");
        // Cleared first, so the assertNotNull below proves onCreate created the API.
        Constants.wx_api = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("7", UserUtil.USER_INFO.getUserId());
        assertEquals("三", UserUtil.USER_INFO.getWxNickname());
        assertNotNull(Constants.wx_api);
        assertEquals("微信登录", ((Button) main.findViewById(R.id.btn_wx_login)).getText().toString());
    }

    @Test
    public void storedAccountIsSavedReadBackAndCleared() {
        UserUtil.SaveWXId(sp, "unionid");
        UserUtil.SaveWXNickname(sp, "三");
        UserUtil.SaveQQId(sp, "qqid");
        UserUtil.SaveQQOpenid(sp, "qqopenid");
        UserUtil.SaveUserInfo(sp, "7", "张三", "pwd", "13800000000", "wxtoken", "qqtoken");
        UserInfo ui = UserUtil.InitUserInfo(sp);
        // InitUserInfo must return every field written by the separate Save calls and by
        // SaveUserInfo; joining them into one string means a single mismatch shows all the values
        // at once.
        assertEquals("7|张三|pwd|13800000000|unionid|wxtoken|qqtoken|qqid|qqopenid", ui.getUserId() + "|"
                + ui.getUserName() + "|" + ui.getPassword() + "|" + ui.getPhoneNumber() + "|" + ui.getWxId() + "|"
                + ui.getWxToken() + "|" + ui.getQqToken() + "|" + ui.getQqId() + "|" + ui.getQqOpenid());
        UserUtil.clearUserInfoFromDevice(sp);
        // An empty preferences map prints as {}, so every key written above, the WeChat and QQ
        // ones included, must be removed.
        assertEquals("{}", sp.getAll().toString());
    }

    @Test
    public void syncChangesPreferencesAndUserInfo() {
        // A new UserInfo, so the values checked below can only come from the Sync calls.
        UserUtil.USER_INFO = new UserInfo();
        UserUtil.SyncPhone(sp, "139");
        UserUtil.SyncWXOpenid(sp, "openid");
        UserUtil.SyncQQNickname(sp, "qq");
        assertEquals("139", sp.getString(UserUtil.KEY_PHONE_NUMBER, ""));
        assertEquals("openid", sp.getString(UserUtil.KEY_WX_OPENID, ""));
        assertEquals("qq", sp.getString(UserUtil.KEY_QQ_NICKNAME, ""));
        // Each Sync call writes both the preference and the matching USER_INFO field.
        assertEquals("139|openid|qq", UserUtil.USER_INFO.getPhoneNumber() + "|" + UserUtil.USER_INFO.getWxOpenid()
                + "|" + UserUtil.USER_INFO.getQqNickname());
    }

    @Test
    public void userInfoToJson() throws Exception {
        UserInfo ui = new UserInfo();
        ui.setUserId("7");
        ui.setWxNickname("三");
        JSONObject jo = new JSONObject(ui.toJson());
        assertEquals("7", jo.getString("userId"));
        assertEquals("三", jo.getString("wxNickname"));
        // Only the two set fields may appear; unset ones are left out of the JSON.
        assertEquals(2, jo.length());
    }

    @Test
    public void appAndDeviceInfo() {
        // These follow the SDK level Robolectric runs at; API level 35 is Android 15, so both
        // expectations change together.
        assertEquals(35, CommonUtil.getSdkVersion());
        assertEquals("15", CommonUtil.getSystemVersion());
        assertEquals("1.0", CommonUtil.getVersionName(app));
        assertEquals("1", CommonUtil.getVersionCode(app));
    }

    @Test
    public void firstOpenAndAgreementFlags() {
        SharedPreferences flags = app.getSharedPreferences(CommonUtil.SPKEY_HAS_OPENED, Context.MODE_PRIVATE);
        // On fresh preferences both flags read false, and marking the app opened leaves the
        // agreement flag unset.
        assertFalse(CommonUtil.hasOpened(flags));
        assertFalse(CommonUtil.isAgreeRule(flags));
        CommonUtil.setOpend(flags);
        assertTrue(CommonUtil.hasOpened(flags));
        assertFalse(CommonUtil.isAgreeRule(flags));
        CommonUtil.setAgreedRule(flags);
        assertTrue(CommonUtil.isAgreeRule(flags));
    }

    @Test
    public void dialogs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty title and a null message make the dialog use its default texts, checked below.
        CommonUtil.showProgressDialog(main, "", null);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertEquals("请稍候", shadowOf(progress).getTitle().toString());
        assertEquals("正在加载...", shadowOf(progress).getMessage().toString());
        // dismissDialog needs no reference: it closes the progress dialog shown last.
        CommonUtil.dismissDialog();
        assertFalse(progress.isShowing());

        CommonUtil.showResultDialog(main, "a,b", "结果");
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // Commas become line breaks, which is how ClientAPI's sign-in messages show one value per
        // line.
        assertEquals("a\nb", shadowOf(result).getMessage().toString());
        assertEquals("结果", shadowOf(result).getTitle().toString());
        CommonUtil.showResultDialog(main, null, "空");
        // A null message opens no new dialog, so the latest one is still the result dialog.
        assertSame(result, ShadowAlertDialog.getLatestAlertDialog());
    }
}
