/*
 * Lets the user add or edit one invoice title, and delete it on the server. The deleteType extra
 * picks add mode (1) or update mode, and an InvoiceBean passed as the lk extra fills the single
 * field. Saving posts the title from a worker thread and sends the parsed status to a main-thread
 * handler, which confirms and closes on 1. Deleting asks for confirmation first, then runs a
 * Volley request whose callbacks always dismiss the progress dialog.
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
import com.draberex.freefi.bean.InvoiceBean;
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
 * 填写发票信息
 * 
 */
public class WFapiaoActivity extends BaseActivity {
	private Button save_lk;
	private InvoiceBean invoiceBean;// 这个不为空时，是修改的页面
	private MyEditText editText;
	private SP sp;
	/**
	 * 1 means adding. The default 0, used when the extra is missing, means updating, and it is the
	 * only mode in which the title button deletes.
	 */
	private int deleteType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wfapiao);
		initTitleView("填写发票信息");
		deleteType = getIntent().getIntExtra("deleteType", 0);
		sp = new SP(this);
		initView();
	}

	private void initView() {
		// A non-null bean fills the title field and supplies invoiceid for update and delete.
		invoiceBean = (InvoiceBean) getIntent().getSerializableExtra("lk");
		editText = (MyEditText) findViewById(R.id.taitou_edit);
		if (invoiceBean != null) {
			editText.setText(invoiceBean.getInvoiceheader());
		}
		save_lk = (Button) findViewById(R.id.save_lk);
		save_lk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteType == 1) {// 添加
					saveData("invoice", "add");
				} else {
					saveData("invoice", "update");
				}
			}
		});
		findViewById(R.id.titlebar_right).setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With nothing saved on the server yet, the right title button just closes
						// the screen.
						if (deleteType == 1) {
							finish();
						} else {
							// The confirmation callback reads invoiceBean, so update mode needs
							// the bean to have been passed in.
							SiHeUtil util = new SiHeUtil() {
								protected void doSure() {
									delete("invoice",
											invoiceBean
													.getInvoiceid());
								};
							};
							util.showeHebingDialog(WFapiaoActivity.this, "删除",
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
				Toast.makeText(WFapiaoActivity.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Toast.makeText(WFapiaoActivity.this, "服务异常",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Only a non-empty title is needed. optype and neworupdate join the uid in the URL, while
	 * invoiceheader, and invoiceid when a bean exists, form the POST body.
	 */
	private void saveData(final String optype, final String neworupdate) {
		if (TextUtils.isEmpty(editText.getText())) {
			Toast.makeText(this, "请填写抬头", Toast.LENGTH_SHORT).show();
		} else {
			if (HttpManager.isNetworkAvailable(this)) {
				final Map<String, String> params = new HashMap<String, String>();
				if (invoiceBean != null) {
					params.put("invoiceid", invoiceBean.getInvoiceid());
				}
				params.put("invoiceheader", editText.getText().toString());
				// The blocking doPost call runs here, off the main thread, and reports back only
				// through handler messages.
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
	 * Success is the string status 1, which closes the screen. The server's message is still shown
	 * on other statuses.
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
								Toast.makeText(WFapiaoActivity.this,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								Toast.makeText(
										WFapiaoActivity.this,
										getResources().getString(
												R.string.parse_err),
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							// Reached after both the success and parse-failure paths, so the
							// dialog never stays open.
							progressDialogDismiss();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(WFapiaoActivity.this,
									getResources().getString(
											R.string.server_err),
									Toast.LENGTH_SHORT).show();
							progressDialogDismiss();
						}
					});
			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			Toast.makeText(WFapiaoActivity.this,
					getResources().getString(R.string.intnet_err),
					Toast.LENGTH_SHORT).show();
		}
	}
}
