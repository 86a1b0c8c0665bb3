/* Stand-in for the WeChat API: no WeChat here. sendReq() only keeps the request and
 * handleIntent() only keeps the handler; neither ever answers. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class IWXAPI {
	public BaseReq req;
	public IWXAPIEventHandler handler;

	public void registerApp(String appId) {
	}

	public void sendReq(BaseReq req) {
		this.req = req;
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		this.handler = handler;
	}
}
