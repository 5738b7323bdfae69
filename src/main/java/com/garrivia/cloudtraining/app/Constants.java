package com.garrivia.cloudtraining.app;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constants {
    public static IWXAPI wx_api;
    // "0": sign in with WeChat
    public static String WX_ACT_TYPE = "0";
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";

    // addresses: a run here points them at this machine
    public static String WX_API_URL = "https://api.weixin.qq.com";
    public static String SERVER_URL = "http://localhost:8080";
}
