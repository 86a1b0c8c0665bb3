/*
 * Confirms that a booking was submitted. The last six characters of the message are coloured blue,
 * and tapping the text closes this screen and opens the booking record list.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;

/**
 * 提交预定界面 
 */
public class ReservationsActivity extends BaseActivity{
	
	private TextView textView;
	private SpannableString msp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reservations);
		initTitleView("预定");
		textView = (TextView) findViewById(R.id.tv2);
		msp = new SpannableString("您的机票已提交！请您耐心等待，留意消息，点此进入我的预定记录");
		// Indices 24 to 30 (end exclusive) cover "我的预定记录", the last six characters of the
		// 30-character text, so editing the text means moving these bounds.
		msp.setSpan(new ForegroundColorSpan(Color.rgb(85, 111, 181)), 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		textView.setText(msp);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				startActivity(new Intent(ReservationsActivity.this, ReservationRecordActivity.class));
			}
		});
		// Registers this activity with MyActivityManager under its class name.
		MyActivityManager.getInstance().addActivity("ReservationsActivity", this);
	}
}
