/*
 * Static helpers for an Android context: read the platform and package version, keep two first-run
 * flags in caller-supplied SharedPreferences, and show dialogs. The progress dialog is tracked in
 * one static field, so showProgressDialog and dismissDialog act on the same shared instance and at
 * most one tracked progress dialog exists at a time.
 */
package com.garrivia.cloudtraining.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class CommonUtil {
    public final static String SPKEY_HAS_OPENED = "SPKEY_HAS_OPENED";
    public static String KEY_HAS_OPENED = "KEY_HAS_OPENED";
    public static String KEY_HAS_AGREE = "KEY_HAS_AGREE";
    /**
     * The only progress dialog this class can later dismiss; replaced by showProgressDialog and
     * reset to null by dismissDialog.
     */
    private static Dialog mProgressDialog;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * Looks up this app's own package entry; any exception is printed and the method then returns
     * null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * The integer code is turned into text, for example 12 becomes "12".
     */
    public static String getVersionCode(Context context) {
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    /**
     * commit() writes synchronously; no method here ever sets the flag back to false, so it reads
     * false only until first set.
     */
    public static void setAgreedRule(final SharedPreferences sp){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HAS_AGREE, true);
        editor.commit();
    }

    public static boolean isAgreeRule(SharedPreferences sp){
       return sp.getBoolean(KEY_HAS_AGREE, false);
    }

    public static boolean hasOpened(SharedPreferences sp){
        return sp.getBoolean(KEY_HAS_OPENED, false);
    }

    public static void setOpend(SharedPreferences sp){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HAS_OPENED, true);
        editor.commit();
    }

    public final static void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Closing the previous dialog first keeps the static field from losing track of an open one.
     * Empty or null title and message fall back to a default wait title and loading text.
     */
    public final static void showProgressDialog(final Context context,
                                          String title, String message) {
        dismissDialog();
        if(TextUtils.isEmpty(title)) title = "请稍候";
        if(TextUtils.isEmpty(message)) message = "正在加载...";
        mProgressDialog = ProgressDialog.show(context, title, message);

    }

    public final static void showResultDialog(final Context context, String message,
                                           final String title) {
        if (message == null) {
            return;
        }
        // Each comma becomes a line break, so "code=0,msg=ok" shows as two lines. A null message
        // shows nothing.
        message = message.replace(",", "\n");
        Log.d( "Util",  message);
        new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message).setNegativeButton("OK", null).create()
                .show();
    }
}
