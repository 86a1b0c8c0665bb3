package com.draberex.freefi.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * Volley GET, or POST of a form, whose reply is always read as UTF-8, whatever charset it names.
 */
public class MyStringRequest extends StringRequest {
	private final String form;

	public MyStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		this(url, null, listener, errorListener);
	}

	/** With a form (URL-encoded name=value pairs joined by &) the request POSTs it as its body. */
	public MyStringRequest(String url, String form, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(form == null ? Method.GET : Method.POST, url, listener, errorListener);
		this.form = form;
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() {
		return form == null ? null : form.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(new String(response.data, StandardCharsets.UTF_8),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
