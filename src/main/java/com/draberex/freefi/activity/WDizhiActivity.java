/*
 * Lets the user add or edit one saved address, and delete it on the server. onCreate reads the
 * deleteType extra, where 1 means adding, and initView fills the three fields from an AddressBean
 * passed as the lk extra. Saving checks the fields and posts them from a worker thread, which
 * passes the parsed JSON status to the main-thread handler. Deleting asks for confirmation, then
 * queues a Volley request whose callbacks show the server's message.
 */
package com.draberex.freefi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.AddressBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.view.MyEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写地址信息界面
 */
public class WDizhiActivity extends BaseActivity {
	private Button save_lk;
	private AddressBean addressBean;// 这个不为空时，是修改的页面
	private MyEditText name, phone, address;
	private SP sp;
	/**
	 * 1 selects add mode. Any other value, including the default 0 when the extra is absent,
	 * selects update mode and enables deletion on the server.
	 */
	private int deleteType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdizhi);
		initTitleView("填写地址信息");
		deleteType = getIntent().getIntExtra("deleteType", 0);
		sp = new SP(this);
		initView();
	}

	private void initView() {
		// Read before the fields are filled, since a non-null bean fills the form and supplies the
		// id used for both update and delete.
		addressBean = (AddressBean) getIntent().getSerializableExtra("lk");
		name = (MyEditText) findViewById(R.id.name);
		phone = (MyEditText) findViewById(R.id.phone);
		address = (MyEditText) findViewById(R.id.address);
		if (addressBean != null) {
			name.setText(addressBean.getA_name());
			phone.setText(addressBean.getPhone());
			address.setText(addressBean.getA_address());
		}
		save_lk = (Button) findViewById(R.id.save_lk);
		// The add or update choice follows deleteType alone, while addressid is sent whenever a
		// bean was passed, whatever the mode.
		save_lk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteType == 1) {// 添加
					saveData("address", "add");
				} else {
					saveData("address", "update");
				}
			}
		});

		findViewById(R.id.titlebar_right).setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// In add mode there is no server record to delete, so the right title
						// button only closes the screen.
						if (deleteType == 1) {
							finish();
						} else {
							// SiHeUtil calls doSure once the user confirms, and it reads
							// addressBean, so update mode needs the bean to have been passed in.
							SiHeUtil util = new SiHeUtil() {
								protected void doSure() {
									delete("address",
											addressBean.getAddressid());
								};
							};
							util.showeHebingDialog(WDizhiActivity.this, "删除",
									"确定删除吗");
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
				Toast.makeText(WDizhiActivity.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(WDizhiActivity.this, "服务异常",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * The record kind, the action and the logged-in uid go in the query string, and the form
	 * values go in the POST body. The checks run in the order name, phone, address, so only the
	 * first empty field is reported and nothing is sent.
	 */
	private void saveData(final String optype, final String neworupdate) {
		if (TextUtils.isEmpty(name.getText())) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone.getText())) {
			Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(address.getText())) {
			Toast.makeText(this, "请填写地址", Toast.LENGTH_SHORT).show();
		} else {
			if (HttpManager.isNetworkAvailable(this)) {
				final Map<String, String> params = new HashMap<String, String>();
				if (addressBean != null) {
					params.put("addressid", addressBean.getAddressid());
				}
				params.put("a_name", name.getText().toString());
				params.put("phone", phone.getText().toString());
				params.put("a_address", address.getText().toString());
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = HttpManager.doPost(
								getResources().getString(R.string.IP)
										+ getResources().getString(
												R.string.addCommonInfo_action)
										+ "&optype=" + optype + "&addorupdate="
										+ neworupdate + "&userid="
										+ sp.getLogingMessage().get("uid"),
								params);
						// A response that is not JSON reaches the handler as -1, a failure.
						try {
							JSONObject jsonObject = new JSONObject(result);
							int r = Integer.parseInt(jsonObject
									.getString("status"));
							handler.sendEmptyMessage(r);
						} catch (JSONException e) {
							handler.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				Toast.makeText(this, getResources().getString(R.string.intnet_err), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The screen closes only when status is the string 1, but the server's message is shown either
	 * way. A parse failure or a network error shows a local message instead.
	 */
	private void delete(String delmainname, String delmainid) {
		if (HttpManager.isNetworkAvailable(this)) {
			progressDialogShow("正在删除中，请稍后...");
			MyStringRequest myStringRequest = new MyStringRequest(
					getResources().getString(R.string.IP)
							+ getResources().getString(
									R.string.deleteCommonInfo_action)
							+ "&delmainname=" + delmainname + "&delmainid="
							+ delmainid + "&userid="
							+ sp.getLogingMessage().get("uid"),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							try {
								JSONObject jsonObject = new JSONObject(s);
								String status = jsonObject.getString("status");
								if ("1".equals(status)) {
									finish();
								}
								Toast.makeText(WDizhiActivity.this,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								Toast.makeText(
										WDizhiActivity.this,
										getResources().getString(
												R.string.parse_err),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							// Both listeners dismiss the dialog opened above, so it closes on
							// every outcome.
							progressDialogDismiss();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(WDizhiActivity.this,
									getResources().getString(
											R.string.server_err),
									Toast.LENGTH_SHORT).show();
							progressDialogDismiss();
						}
					});
			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			Toast.makeText(WDizhiActivity.this,
					getResources().getString(R.string.intnet_err),
					Toast.LENGTH_SHORT).show();
		}
	}
}
