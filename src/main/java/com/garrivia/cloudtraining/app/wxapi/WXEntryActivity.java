/*
 * Finishes a WeChat login in three steps. onCreate passes the launching intent to the shared
 * Constants.wx_api, which calls onResp; a successful authorization code is stored and exchanged
 * for an access token and openid. Those are then used to fetch the user's profile. Each step
 * writes its values to the user-info SharedPreferences through UserUtil, and the next step reads
 * them from UserUtil.USER_INFO, so each request relies on the previous Sync call. Network and JSON
 * errors go to ClientAPI.showLoginResult; a parsed profile can trigger a login, a nickname/avatar
 * update, or both.
 */
package com.garrivia.cloudtraining.app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrivia.cloudtraining.app.ClientAPI;
import com.garrivia.cloudtraining.app.Constants;
import com.garrivia.cloudtraining.app.util.UserUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.wx_api.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Only an errCode 0 authorization response starts the token exchange; any other response
		// just closes the activity.
		if (baseResp.errCode == 0 && baseResp instanceof SendAuth.Resp) {
			String wx_code = ((SendAuth.Resp) baseResp).code;
			UserUtil.SyncWXCode(this.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE), wx_code);
			syncAccessToken();
		}
		// The request is only enqueued before this point, so its callbacks may run after the
		// activity has finished, while still using it for preferences and runOnUiThread.
		this.finish();
	}

	public void syncAccessToken() {
		// The code comes from USER_INFO, not from the response variable, so SyncWXCode must run
		// first.
		String url = Constants.WX_API_URL + "/sns/oauth2/access_token?appid="
				+ Constants.WX_APP_ID + "&secret=" + "YOUR_WX_APP_SECRET"
				+ "&code=" + UserUtil.USER_INFO.getWxCode()
				+ "&grant_type=authorization_code";
		OkHttpClient okhttpclient = new OkHttpClient();
		Request request = new Request.Builder().url(url).get().build();
		// OkHttp runs these callbacks off the main thread, which is why the UI-facing ClientAPI
		// calls later are posted with runOnUiThread.
		okhttpclient.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException error) {
				ClientAPI.showLoginResult("登录失败," + error.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String jsonStr = response.body().string();
				JSONObject jo = null;
				try {
					jo = new JSONObject(jsonStr);
					// An error reply without access_token or openid makes getString throw, which
					// ends up as a login failure message.
					String access_token = jo.getString("access_token");
					String openid = jo.getString("openid");
					UserUtil.SyncWXToken(WXEntryActivity.this.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE), access_token);
					UserUtil.SyncWXOpenid(WXEntryActivity.this.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE), openid);
					// The profile request is chained only after both token and openid are stored,
					// because its URL reads them back from USER_INFO.
					syncUserInfo();
				} catch (JSONException e) {
					ClientAPI.showLoginResult("登录失败," + e.getMessage());
				}
			}
		});
	}

	public void syncUserInfo() {
		String url = Constants.WX_API_URL + "/sns/userinfo?access_token="
				+ UserUtil.USER_INFO.getWxToken() + "&openid="
				+ UserUtil.USER_INFO.getWxOpenid();
		OkHttpClient okhttpclient = new OkHttpClient();
		Request request = new Request.Builder().url(url).get().build();
		okhttpclient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException error) {
				ClientAPI.showLoginResult("登录失败," + error.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonStr = response.body().string();
				
				JSONObject jo;
				try {
					jo = new JSONObject(jsonStr);
					final String nickname = jo.getString("nickname");
					// Required fields: a missing one aborts the sync
					jo.getString("sex");
					jo.getString("country");
					jo.getString("province");
					jo.getString("city");
					final String headimgurl = jo.getString("headimgurl");
					jo.getString("privilege");
					final String unionid = jo.getString("unionid");
					// The whole raw profile JSON is stored, not just the fields extracted above.
					UserUtil.SyncWXInfo(WXEntryActivity.this.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE), jsonStr);
					boolean isModifyInfo = false;
					
					UserUtil.SyncWXId(WXEntryActivity.this.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE),unionid);
					
					// Runs before the new values are stored, so it compares against the previous
					// ones. For example, the same nickname with a new headimgurl rewrites both
					// fields and sets isModifyInfo.
					if (!(nickname.equals(UserUtil.USER_INFO.getWxNickname())) || !(headimgurl.equals(UserUtil.USER_INFO.getWxFigure()))) {
						UserUtil.SyncWXNickname(WXEntryActivity.this.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE),nickname);
						UserUtil.SyncWXFigure(WXEntryActivity.this.getSharedPreferences(UserUtil.SPKEY_USER_INFO, Context.MODE_PRIVATE), headimgurl);
						isModifyInfo = true;
					}
					
					// 登陆操作
					if(Constants.WX_ACT_TYPE.equals("0")) {
						WXEntryActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ClientAPI.loginByWX(unionid, nickname, headimgurl);
							}
						});
					}
					
					// 修改昵称、头像操作
					if(isModifyInfo) {
						WXEntryActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ClientAPI.updateUserWXInfo(nickname, headimgurl);
							}
						});
					}
				} catch (JSONException e) {
					ClientAPI.showLoginResult("登录失败," + e.getMessage());
				}
			}
		});
	}

}
