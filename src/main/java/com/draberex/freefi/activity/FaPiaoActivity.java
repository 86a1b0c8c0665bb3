/*
 * Lists the user's saved invoice headers, fetched from the server in onResume, and either opens
 * one for editing or lets the user tick exactly one and return it. Selection mode is chosen by the
 * isshowchecked extra. Each reload replaces data and builds a new adapter, so changes made in
 * WFapiaoActivity appear on return. Ticks are stored on the InvoiceBean objects themselves; the
 * title bar button gathers them into chdata and returns that list as fdata with RESULT_OK.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.InvoiceBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaPiaoActivity extends BaseActivity {
	private List<InvoiceBean> data = new ArrayList<InvoiceBean>();
	/**
	 * Rebuilt from scratch on each press of the title bar button and holds the ticked beans to be
	 * returned.
	 */
	private List<InvoiceBean> chdata = new ArrayList<InvoiceBean>();
	private ListView listView;
	private TextView add;
	private MyCommonAdapter adapter;

	private SP sp;
	private Intent intent;
	/**
	 * True when the caller uses this screen to pick an invoice header; only then are the add
	 * button and checkboxes shown and item clicks toggle ticks.
	 */
	private boolean isshowchecked;

	private TextView tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fa_piao);
		sp = new SP(this);
		initTitleView("常用发票信息");
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.cy_ck_list);
		tip = (TextView) findViewById(R.id.dz_tag);
		isshowchecked = getIntent().getBooleanExtra("isshowchecked", false);
		if (isshowchecked) {
			add = (TextView) findViewById(R.id.titlebar_right);
			add.setVisibility(View.VISIBLE);
			add.setText("添加");
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chdata.clear();
					for (InvoiceBean invoice : data) {
						if (invoice.isIschecked()) {
							chdata.add(invoice);
						}
					}
					// Exactly one ticked header is accepted: none gives one toast, two or more
					// give another. The list is cast to Serializable so it can travel in the
					// result intent.
					if (chdata.size() == 0) {
						Toast.makeText(FaPiaoActivity.this, "请选择要添加的发票抬头", Toast.LENGTH_SHORT)
								.show();
					} else if (chdata.size() > 0 && chdata.size() < 2) {
						intent = new Intent();
						intent.putExtra("fdata", (Serializable) chdata);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(FaPiaoActivity.this, "只能选择一个发票抬头", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}

		findViewById(R.id.add_lvke).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FaPiaoActivity.this,
						WFapiaoActivity.class);
				// deleteType 1 opens WFapiaoActivity for a new header; item clicks below pass 2
				// together with the bean as lk.
				intent.putExtra("deleteType", 1);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// data is read at click time, so the listener uses the list from the latest
				// reload.
				InvoiceBean bean = data.get(position);
				if (isshowchecked) {
					if (bean.isIschecked()) {
						bean.setIschecked(false);
					} else {
						bean.setIschecked(true);
					}
					// The tick is flipped on the bean and the adapter redrawn so the checkbox
					// follows it.
					adapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(FaPiaoActivity.this,
							WFapiaoActivity.class);
					intent.putExtra("lk", bean);
					intent.putExtra("deleteType", 2);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including return from WFapiaoActivity, so added or edited headers
		// are fetched again.
		HttpManager hg = new HttpManager() {
			@Override
			protected void setViewData(JSONObject json) {
				try {
					// Any status other than "1" leaves the current list and adapter as they were.
					if ("1".equals(json.getString("status"))) {
						data = JSON.parseArray(json.getString("data"),
								InvoiceBean.class);
						// Ticks are cleared, then set again for each header whose invoiceid
						// matches one in the caller's inbean extra, so an earlier choice shows as
						// ticked; with no extra all stay unticked.
						if (data.size() > 0) {
							for (InvoiceBean i : data) {
								i.setIschecked(false);
							}
						}
						List<InvoiceBean> inBeans = (List<InvoiceBean>) getIntent().getSerializableExtra("inbean");
						if (inBeans != null) {
							for (InvoiceBean b1 : data) {
								for (InvoiceBean b2 : inBeans) {
									if (b1.getInvoiceid().equals(b2.getInvoiceid())) {
										b1.setIschecked(true);
									}
								}
							}
						}
						tip.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
						adapter = new MyCommonAdapter<InvoiceBean>(
								FaPiaoActivity.this, data, R.layout.invoice_item) {
							@Override
							public void convert(final ViewHolder helper,
									InvoiceBean item, int pos) {
								CheckBox checked = helper.getView(R.id.checked);
								helper.setText(R.id.name, item.getInvoiceheader());
								checked.setChecked(item.isIschecked());
								// The checkbox is made visible only in selection mode; its checked
								// state is set from the bean on every bind.
								if (isshowchecked) {
									checked.setVisibility(View.VISIBLE);
								}
								if (data.size() > 0) {
									tip.setVisibility(View.GONE);
								} else {
									tip.setVisibility(View.VISIBLE);
								}
							}
						};
						listView.setAdapter(adapter);
					}
				} catch (JSONException e) {
					Toast.makeText(FaPiaoActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		// Asks for the common-info list of kind invoice for the logged-in uid; setViewData above
		// handles the reply.
		hg.commonHttpGet(getResources().getString(R.string.IP)
				+ getResources().getString(R.string.getCommonInfoList_action)
				+ "&userid=" + sp.getLogingMessage().get("uid")
				+ "&mainname=" + "invoice", this, "加载中...");
	}
}
