/*
 * Lists the user's saved mailing addresses from the server and reloads them on every resume. In
 * browsing mode a tap opens that address in WDizhiActivity. With "isshowchecked", a tap toggles a
 * check flag on the AddressBean itself, and the title-bar "添加" button collects the checked entries
 * and returns them only when exactly one is checked. data is the one list that the adapter draws,
 * the click handler indexes and the collector scans.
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
import com.draberex.freefi.bean.AddressBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用地址。With the "isshowchecked" extra it is a picker that returns exactly one checked address
 * in "fdata"; without it a row opens WDizhiActivity for that address.
 */
public class DizhiActivity extends BaseActivity {
	private List<AddressBean> data = new ArrayList<AddressBean>();
	/**
	 * Scratch list, refilled on each "添加" press; it is the object sent back in "fdata".
	 */
	private List<AddressBean> chdata = new ArrayList<AddressBean>();
	private ListView listView;
	private MyCommonAdapter<AddressBean> adapter;
	private SP sp;
	private boolean isshowchecked;
	private TextView add, tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dizhi);
		sp = new SP(this);
		initTitleView("常用地址");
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
					for (AddressBean address : data) {
						if (address.isIschecked()) {
							chdata.add(address);
						}
					}
					// No pick and more than one pick each only show a toast and keep the screen
					// open; a single pick returns as a one-element list.
					if (chdata.size() == 0) {
						Toast.makeText(DizhiActivity.this, "请选择邮寄地址", Toast.LENGTH_SHORT).show();
					} else if (chdata.size() == 1) {
						Intent intent = new Intent();
						// The cast selects the Serializable overload of putExtra; chdata is an
						// ArrayList of Serializable AddressBean.
						intent.putExtra("fdata", (Serializable) chdata);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(DizhiActivity.this, "只能选择一个地址", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		findViewById(R.id.add_dizhi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DizhiActivity.this, WDizhiActivity.class);
				// The add button sends deleteType 1 with no address, while a tapped row sends 2
				// together with its bean in "lk".
				intent.putExtra("deleteType", 1);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressBean bean = data.get(position);
				if (isshowchecked) {
					// The flag is stored on the bean, so the redraw reads it back in convert.
					bean.setIschecked(!bean.isIschecked());
					adapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(DizhiActivity.this, WDizhiActivity.class);
					intent.putExtra("lk", bean);
					intent.putExtra("deleteType", 2);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Reloads on every resume so addresses saved or deleted in WDizhiActivity show up. Entries
	 * matching the "adbean" extra by addressid start checked.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HttpManager hg = new HttpManager() {
			@Override
			protected void setViewData(JSONObject json) {
				try {
					// Any status other than "1" changes nothing, so the list from the last
					// successful load stays on screen.
					if ("1".equals(json.getString("status"))) {
						// A fresh list replaces data, so checks toggled before leaving the screen
						// are lost on return; only addresses named in "adbean" come back checked.
						data = JSON.parseArray(json.getString("data"), AddressBean.class);
						List<AddressBean> adBeans = (List<AddressBean>) getIntent()
								.getSerializableExtra("adbean");
						if (adBeans != null) {
							for (AddressBean b1 : data) {
								for (AddressBean b2 : adBeans) {
									// Compares every pair, so 5 loaded addresses against 2
									// preselected ones take 10 id comparisons.
									if (b1.getAddressid().equals(b2.getAddressid())) {
										b1.setIschecked(true);
									}
								}
							}
						}
						// The tip shows only when the server sent an empty list.
						tip.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
						// A new adapter is needed because the old one still holds the previous
						// list object.
						adapter = new MyCommonAdapter<AddressBean>(DizhiActivity.this, data,
								R.layout.comm_info_item) {
							@Override
							public void convert(ViewHolder holder, AddressBean item, int pos) {
								CheckBox checked = holder.getView(R.id.checked);
								holder.setText(R.id.name, item.getA_name());
								holder.setText(R.id.left_text, item.getPhone());
								holder.setText(R.id.content_text, item.getA_address());
								checked.setChecked(item.isIschecked());
								// Checkboxes are shown only in picker mode.
								if (isshowchecked) {
									checked.setVisibility(View.VISIBLE);
								}
							}
						};
						listView.setAdapter(adapter);
					}
				} catch (JSONException e) {
					Toast.makeText(DizhiActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		// GETs the common-info list with mainname=address for the uid that SP holds for the login;
		// HttpManager shows "加载中..." while it waits and calls setViewData only when the reply
		// parses as JSON.
		hg.commonHttpGet(getResources().getString(R.string.IP)
				+ getResources().getString(R.string.getCommonInfoList_action)
				+ "&userid=" + sp.getLogingMessage().get("uid")
				+ "&mainname=" + "address", this, "加载中...");
	}
}
