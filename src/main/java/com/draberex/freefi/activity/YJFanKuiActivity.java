/*
 * Collects free-text feedback and posts it, with the logged-in user's uid, to the feedback action.
 * The submit listener checks the text and starts a worker thread, and the thread passes the parsed
 * status to the handler. The handler confirms and closes on status 1, otherwise shows an error,
 * and in both cases dismisses the progress dialog opened before the thread started.
 */
package com.draberex.freefi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.draberex.freefi.R;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 * 
 */
public class YJFanKuiActivity extends BaseActivity {
	private EditText editText;
	private SP sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wentifankui);
		initTitleView("意见反馈");
		sp = new SP(this);
		editText = (EditText) findViewById(R.id.problem_content);
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before the check, so text of only spaces counts as empty and is
				// rejected.
				String content = editText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(YJFanKuiActivity.this, "反馈内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					if (HttpManager.isNetworkAvailable(YJFanKuiActivity.this)) {
						progressDialogShow("意见提交中...");
						final Map<String, String> params = new HashMap<String, String>();
						// Here the user id travels in the POST body, not in the URL.
						params.put("userid", sp.getLogingMessage().get("uid"));
						params.put("content", content);
						new Thread(new Runnable() {
							@Override
							public void run() {
								String result = HttpManager.doPost(
										getResources().getString(R.string.IP)
												+ getResources().getString(
														R.string.backinfo_action),
										params);
								// A reply that is not JSON is sent as -1, which the handler treats
								// as a failure.
								try {
									JSONObject jsonObject = new JSONObject(result);
									int status = Integer.parseInt(jsonObject
											.getString("status"));
									handler.sendEmptyMessage(status);
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(-1);
								}
							}
						}).start();
					}else{
						Toast.makeText(YJFanKuiActivity.this, getResources().getString(R.string.intnet_err), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(YJFanKuiActivity.this, "已提交", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(YJFanKuiActivity.this, "服务异常",
						Toast.LENGTH_SHORT).show();
			}
			// Runs after either branch and pairs with progressDialogShow in the submit listener.
			// With no network that branch is skipped, so no dialog is left open.
			progressDialogDismiss();
		};
	};
}
