/*
 * Shows the static WeChat consultation screen under its title bar, with no other behaviour.
 */
package com.draberex.freefi.activity;

import android.os.Bundle;

import com.draberex.freefi.R;

/**
 * 微信咨询界面
 * 
 */
public class WchatAdvisoryActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wchat_advisory);
		initTitleView("微信咨询");
	}
}
