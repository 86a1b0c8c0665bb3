/*
 * Submits a refund request for one of the user's tickets. On create it fetches the user's orders
 * with a GET, preselects the first into kePiaoBean and shows its route and passenger. The choose
 * button passes the whole list to KePiaoXuanZeActivity, and the bean it returns replaces
 * kePiaoBean. Submit validates the reason and the selection, posts userid, orderid and reason from
 * a background thread, and reports back through handler, which finishes the screen on success.
 */
package com.draberex.freefi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.KePiaoBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity {

	private List<KePiaoBean> beans = new ArrayList<KePiaoBean>();
	private TextView tv1, tv2;
	private EditText why;
	private SP sp;
	private KePiaoBean kePiaoBean;

	/**
	 * Request code for the ticket picker, matched in onActivityResult.
	 */
	private final int REQ = 1023;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_refund);

		initTitleView("退票");

		sp = new SP(this);

		initView();
	}

	private void initView() {
		tv1 = (TextView) findViewById(R.id.first_tv);
		tv2 = (TextView) findViewById(R.id.second_tv);
		why = (EditText) findViewById(R.id.tui_why);
		findViewById(R.id.tui_xuan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RefundActivity.this,
						KePiaoXuanZeActivity.class);
				intent.putExtra("beans", (Serializable) beans);
				startActivityForResult(intent, REQ);
			}
		});
		findViewById(R.id.ti_jiao).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order: reason present, reason at least five characters (length
				// counts chars), a ticket selected, network available.
				if (TextUtils.isEmpty(why.getText())) {
					Toast.makeText(RefundActivity.this, "请填写退票原因",
							Toast.LENGTH_SHORT).show();
				} else if (why.getText().length() < 5) {
					Toast.makeText(RefundActivity.this, "退票原因不能小于五个字节",
							Toast.LENGTH_SHORT).show();
				} else if (kePiaoBean == null) {
					Toast.makeText(RefundActivity.this, "请选择客票",
							Toast.LENGTH_SHORT).show();
				} else if (HttpManager.isNetworkAvailable(RefundActivity.this)) {
					progressDialogShow("提交中...");
					// The blocking doPost runs off the main thread, and the result returns to the
					// UI through handler as what 0 or -1.
					new Thread(new Runnable() {

						@Override
						public void run() {

							Map<String, String> params = new HashMap<String, String>();

							params.put("userid", sp.getLogingMessage()
									.get("uid"));

							params.put("orderid", kePiaoBean.getOrderid());

							params.put("reason", why.getText().toString());

							String res = HttpManager.doPost(getResources()
									.getString(R.string.IP)
									+ getResources().getString(
											R.string.sRefundMsg_action),
									params);

							try {
								// A reply that is not JSON or has no status also becomes -1, the
								// same as a failure status.
								JSONObject jsonObject = new JSONObject(res);
								String status = jsonObject.getString("status");

								if ("1".equals(status)) {
									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(-1);
								}

							} catch (JSONException e) {

								handler.sendEmptyMessage(-1);
								e.printStackTrace();
							}

						}
					}).start();
				} else {
					Toast.makeText(RefundActivity.this, "网络异常，请检查网络连接是否正常",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		LoadData();
	}

	private void LoadData() {
		HttpManager httpManager = new HttpManager() {

			@Override
			protected void setViewData(JSONObject jsonObject) {
				try {
					String status = jsonObject.getString("status");
					if ("1".equals(status)) {
						beans = JSON.parseArray(jsonObject.getString("data"),
								KePiaoBean.class);
						// An empty list leaves kePiaoBean null, so submit then asks the user to
						// choose a ticket.
						if (!(beans.size() > 0)) {
							return;
						}
						for (KePiaoBean bean : beans) {
							// Every bean starts unchecked before the list is handed to the picker.
							bean.setChecked(false);
						}
						kePiaoBean = beans.get(0);
						setTextData();
					} else {
						Toast.makeText(RefundActivity.this,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		httpManager.commonHttpGet(getResources().getString(R.string.IP)
				+ getResources().getString(R.string.orderResList_action)
				+ "&userid=" + sp.getLogingMessage().get("uid"), this,
				"加载中...");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQ:
				kePiaoBean = (KePiaoBean) data.getSerializableExtra("bean");
				setTextData();
				break;
			default:
				break;
			}
		}
	}

	private void setTextData() {
		tv1.setText(kePiaoBean.getBcity() + "——" + kePiaoBean.getEcity() + " "
				+ kePiaoBean.getBtime() + "- " + kePiaoBean.getEtime());
		String no = kePiaoBean.getOrderno();
		// An order without a ticket number shows the not-yet-issued text instead.
		no = null == no ? "(未出票)" : no;
		tv2.setText("乘客人:" + kePiaoBean.getCnname() + " 客票号:" + no);
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. It closes the progress
	 * dialog for both outcomes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialogDismiss();
			if (msg.what == 0) {
				Toast.makeText(RefundActivity.this, "提交成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(RefundActivity.this, "服务异常", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};
}
