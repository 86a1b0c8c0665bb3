package com.draberex.freefi;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one app-wide Volley queue. It is made in onCreate, so it exists before the first
 * screen (HomeFragment reads it in a field initializer).
 */
public class MyApplication extends Application {
	private static RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = Volley.newRequestQueue(getApplicationContext());
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
