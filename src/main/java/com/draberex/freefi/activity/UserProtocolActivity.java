/*
 * Shows the user agreement page bundled in the app's assets in a WebView, and destroys that
 * WebView when the activity is destroyed.
 */
package com.draberex.freefi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.draberex.freefi.R;

/**
 * 用户协议
 */
public class UserProtocolActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		initTitleView("用户协议");
		iniView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void iniView() {
		webView = (WebView) this.findViewById(R.id.my_webview);
		webView.loadUrl("file:///android_asset/freefi_userprotocol.html");
	}

	@Override
	protected void onDestroy() {
		// webView is assigned in onCreate, so it is set here, and it is released before the
		// superclass teardown.
		webView.destroy();
		super.onDestroy();
	}

}
