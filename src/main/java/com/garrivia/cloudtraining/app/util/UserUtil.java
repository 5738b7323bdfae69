/*
 * Mirrors user and wx/qq login fields between caller-supplied SharedPreferences and one in-memory
 * UserInfo held in the static USER_INFO. InitUserInfo reads all sixteen keys, the Save methods
 * write keys with a synchronous commit, and each Sync method calls its Save counterpart and then
 * the matching UserInfo setter so storage and memory hold the same value. clearUserInfoFromDevice
 * removes those same sixteen keys. USER_INFO must be assigned, typically from InitUserInfo, before
 * any Sync call, and the same preferences object should be passed everywhere so keys line up.
 */
package com.garrivia.cloudtraining.app.util;

import android.content.SharedPreferences;

import com.garrivia.cloudtraining.app.dto.UserInfo;

public class UserUtil {
    /**
     * Shared in-memory copy read and written by the Sync methods; clearing storage leaves this
     * object unchanged.
     */
    public static UserInfo USER_INFO;
    public final static String KEY_USER_ID = "user_id";
    public final static String KEY_USER_NAME = "user_name";
    public final static String KEY_PASSWORD = "password";
    public final static String KEY_PHONE_NUMBER = "phone_number";


    public final static String KEY_WX_ID = "wx_id";
    public final static String KEY_WX_NICKNAME = "wx_nickname";
    public final static String KEY_WX_FIGURE = "wx_figure";
    public final static String KEY_WX_CODE = "wx_code";
    public final static String KEY_WX_OPENID = "wx_openid";
    public final static String KEY_WX_TOKEN = "wx_token";
    public final static String KEY_WX_INFO = "wx_info";



    public final static String KEY_QQ_ID = "qq_id";
    public final static String KEY_QQ_NICKNAME = "qq_nickname";
    public final static String KEY_QQ_FIGURE = "qq_figure";
    public final static String KEY_QQ_TOKEN = "qq_token";
    public final static String KEY_QQ_OPENID = "qq_openid";

    public final static String SPKEY_USER_INFO = "USER_INFO";


    /**
     * Reads each key with "" as default, so a fresh or cleared store yields an object whose every
     * field is an empty string, never null. Only a UserInfo is returned; USER_INFO is not assigned
     * here.
     */
    public static UserInfo InitUserInfo(SharedPreferences sp){
        UserInfo ui = new UserInfo();
        ui.setUserId(sp.getString(KEY_USER_ID, ""));
        ui.setUserName(sp.getString(KEY_USER_NAME, ""));
        ui.setPassword(sp.getString(KEY_PASSWORD, ""));
        ui.setPhoneNumber(sp.getString(KEY_PHONE_NUMBER, ""));


        ui.setQqId(sp.getString(KEY_QQ_ID, ""));
        ui.setQqNickname(sp.getString(KEY_QQ_NICKNAME, ""));
        ui.setQqFigure(sp.getString(KEY_QQ_FIGURE, ""));
        ui.setQqToken(sp.getString(KEY_QQ_TOKEN, ""));
        ui.setQqOpenid(sp.getString(KEY_QQ_OPENID, ""));
        ui.setWxId(sp.getString(KEY_WX_ID, ""));
        ui.setWxNickname(sp.getString(KEY_WX_NICKNAME, ""));
        ui.setWxFigure(sp.getString(KEY_WX_FIGURE, ""));
        ui.setWxCode(sp.getString(KEY_WX_CODE, ""));
        ui.setWxOpenid(sp.getString(KEY_WX_OPENID, ""));
        ui.setWxToken(sp.getString(KEY_WX_TOKEN, ""));
        ui.setWxInfoJson(sp.getString(KEY_WX_INFO, ""));

        return ui;
    }
    /**
     * Removes exactly the keys InitUserInfo reads, in one commit, so a later InitUserInfo gives
     * all empty strings. Flags kept by CommonUtil in the same preferences are untouched.
     */
    public static void clearUserInfoFromDevice(SharedPreferences sp){
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_PHONE_NUMBER);
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_USER_NAME);


        editor.remove(KEY_WX_ID);
        editor.remove(KEY_WX_NICKNAME);
        editor.remove(KEY_WX_FIGURE);
        editor.remove(KEY_WX_CODE);
        editor.remove(KEY_WX_OPENID);
        editor.remove(KEY_WX_TOKEN);
        editor.remove(KEY_WX_INFO);

        editor.remove(KEY_QQ_ID);
        editor.remove(KEY_QQ_NICKNAME);
        editor.remove(KEY_QQ_FIGURE);
        editor.remove(KEY_QQ_TOKEN);
        editor.remove(KEY_QQ_OPENID);

        editor.commit();
    }

    /**
     * Writes only these six keys in one commit; wx and qq ids, nicknames, figures, codes, openids
     * and wx info keep their stored values. A null argument removes that key, so a later
     * InitUserInfo reads it back as "". Returns true in every case; USER_INFO is not updated.
     */
    public static boolean SaveUserInfo(SharedPreferences sp, String userId, String userName, String pwd, String phoneNumber, String wxToken, String qqToken){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_ID, userId);
        editor.putString(KEY_USER_NAME, userName);
        editor.putString(KEY_PASSWORD, pwd);
        editor.putString(KEY_PHONE_NUMBER, phoneNumber);
        editor.putString(KEY_WX_TOKEN, wxToken);
        editor.putString(KEY_QQ_TOKEN, qqToken);

        editor.commit();
        return true;
    }

    public static boolean SavePhone(SharedPreferences sp, String phone){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_PHONE_NUMBER, phone);
        editor.commit();
        return true;
    }

    /**
     * Storage is written before memory, and both get the same value; USER_INFO must already be
     * non-null.
     */
    public static boolean SyncPhone(SharedPreferences sp, String phone){
        SavePhone(sp, phone);
        USER_INFO.setPhoneNumber(phone);
        return true;
    }

    /**
     * Each single-key Save method opens its own editor and commits right away, so several calls in
     * a row mean several disk writes; all return true in every case.
     */
    public static boolean SaveWXId(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_ID, val);
        editor.commit();
        return true;
    }

    public static boolean SaveWXNickname(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_NICKNAME, val);
        editor.commit();
        return true;
    }

    public static boolean SaveWXFigure(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_FIGURE, val);
        editor.commit();
        return true;
    }

    public static boolean SaveWXCode(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_CODE, val);
        editor.commit();
        return true;
    }

    /**
     * Shares its key with SaveUserInfo's wxToken argument, so whichever commits last wins.
     */
    public static boolean SaveWXToken(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_TOKEN, val);
        editor.commit();
        return true;
    }

    public static boolean SaveWXOpenid(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_OPENID, val);
        editor.commit();
        return true;
    }

    /**
     * The text is stored as given; nothing here parses or checks it as JSON.
     */
    public static boolean SaveWXInfo(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WX_INFO, val);
        editor.commit();
        return true;
    }

    /**
     * Each wx Sync method pairs one Save with one setter on USER_INFO; to add a field, add a key
     * constant, a Save method, a Sync method, and the key to both InitUserInfo and
     * clearUserInfoFromDevice.
     */
    public static boolean SyncWXId(SharedPreferences sp, String val){
        SaveWXId(sp, val);
        USER_INFO.setWxId(val);
        return true;
    }

    public static boolean SyncWXNickname(SharedPreferences sp, String val){
        SaveWXNickname(sp, val);
        USER_INFO.setWxNickname(val);
        return true;
    }

    public static boolean SyncWXFigure(SharedPreferences sp, String val){
        SaveWXFigure(sp, val);
        USER_INFO.setWxFigure(val);
        return true;
    }

    public static boolean SyncWXCode(SharedPreferences sp, String val){
        SaveWXCode(sp, val);
        USER_INFO.setWxCode(val);
        return true;
    }

    public static boolean SyncWXToken(SharedPreferences sp, String val){
        SaveWXToken(sp, val);
        USER_INFO.setWxToken(val);
        return true;
    }

    public static boolean SyncWXOpenid(SharedPreferences sp, String val){
        SaveWXOpenid(sp, val);
        USER_INFO.setWxOpenid(val);
        return true;
    }

    public static boolean SyncWXInfo(SharedPreferences sp, String val){
        SaveWXInfo(sp, val);
        USER_INFO.setWxInfoJson(val);
        return true;
    }

    /**
     * The qq Save methods mirror the wx ones: one key, one editor, one commit.
     */
    public static boolean SaveQQId(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QQ_ID, val);
        editor.commit();
        return true;
    }

    public static boolean SaveQQNickname(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QQ_NICKNAME, val);
        editor.commit();
        return true;
    }

    public static boolean SaveQQFigure(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QQ_FIGURE, val);
        editor.commit();
        return true;
    }

    /**
     * Shares its key with SaveUserInfo's qqToken argument, so the later commit decides the stored
     * value.
     */
    public static boolean SaveQQToken(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QQ_TOKEN, val);
        editor.commit();
        return true;
    }

    public static boolean SaveQQOpenid(SharedPreferences sp, String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_QQ_OPENID, val);
        editor.commit();
        return true;
    }


    /**
     * As with the wx group, the value reaches storage first and then the shared USER_INFO, which
     * must already be set.
     */
    public static boolean SyncQQId(SharedPreferences sp, String val){
        SaveQQId(sp, val);
        USER_INFO.setQqId(val);
        return true;
    }

    public static boolean SyncQQNickname(SharedPreferences sp, String val){
        SaveQQNickname(sp, val);
        USER_INFO.setQqNickname(val);
        return true;
    }

    public static boolean SyncQQFigure(SharedPreferences sp, String val){
        SaveQQFigure(sp, val);
        USER_INFO.setQqFigure(val);
        return true;
    }

    public static boolean SyncQQToken(SharedPreferences sp, String val){
        SaveQQToken(sp, val);
        USER_INFO.setQqToken(val);
        return true;
    }

    /**
     * Keeps the stored qq_openid key and USER_INFO's qqOpenid equal after the call returns.
     */
    public static boolean SyncQQOpenid(SharedPreferences sp, String val){
        SaveQQOpenid(sp, val);
        USER_INFO.setQqOpenid(val);
        return true;
    }

}
