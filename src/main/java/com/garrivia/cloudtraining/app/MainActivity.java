/*
 * Loads the stored account into UserUtil.USER_INFO, creates and registers the WeChat API in
 * Constants.wx_api, and makes itself ClientAPI.activity, so it must exist before any sign-in
 * callback runs. The button only sends a SendAuth request for the snsapi_userinfo scope; WeChat's
 * answer is handled outside this class.
 */
package com.garrivia.cloudtraining.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garrivia.cloudtraining.app.util.UserUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UserUtil.USER_INFO = UserUtil.InitUserInfo(getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE));
        Constants.wx_api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        Constants.wx_api.registerApp(Constants.WX_APP_ID);
        ClientAPI.activity = this;

        findViewById(R.id.btn_wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                Constants.wx_api.sendReq(req);
            }
        });
    }
}
