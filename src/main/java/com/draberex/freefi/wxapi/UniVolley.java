package com.draberex.freefi.wxapi;

import com.android.volley.Response;
import com.draberex.freefi.util.MyStringRequest;

/**
 * Volley GET for the WeChat API, whose replies name no charset: the body is read as UTF-8, as
 * MyStringRequest reads it.
 */
public class UniVolley extends MyStringRequest {

	public UniVolley(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
}
