/* Stand-in for the WeChat sign-in request and response. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope, state;

		@Override
		public int getType() {
			return 1;
		}
	}

	/**
	 * This stub's Resp carries only code, while the WeChat SDK's SendAuth.Resp also has state,
	 * lang and country.
	 */
	public static class Resp extends BaseResp {
		public String code;

		@Override
		public int getType() {
			return 1;
		}
	}
}
