/* Stand-in for the Alipay/WeChat Pay billing services: no payment here; every order stays unpaid. */
package com.stub.billing;

import android.content.Context;

public class BillingService {
	public static boolean pay(Context context, String channel, String orderId, String amount) {
		return false;
	}
}
