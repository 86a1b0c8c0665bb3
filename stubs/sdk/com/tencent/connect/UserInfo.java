/* Stand-in for the QQ user info request: asks QQ nothing; getUserInfo() only keeps the listener
 * and never calls it. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;

public class UserInfo {
	public IUiListener listener;

	public UserInfo(Context context, String token) {
	}

	public void getUserInfo(IUiListener listener) {
		this.listener = listener;
	}
}
