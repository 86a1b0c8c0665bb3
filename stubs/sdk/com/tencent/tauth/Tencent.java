/* Stand-in for the QQ connect SDK: no QQ here. login() only keeps the listener and never calls it;
 * the session is valid only once the app has set a token and an openid. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class Tencent {
	public IUiListener listener;
	private String token, openId;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		this.listener = listener;
	}

	public void logout(Context context) {
		token = openId = null;
	}

	public void setAccessToken(String token, String expiresIn) {
		this.token = token;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getQQToken() {
		return token;
	}

	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
	}
}
