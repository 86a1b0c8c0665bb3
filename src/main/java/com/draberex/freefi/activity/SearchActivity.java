/*
 * Lists routes for one city: the "cid" extra is sent to the wantgo action and the "city" extra
 * becomes the title. loadDate subclasses HttpManager, overriding setViewData to handle the JSON
 * reply, and starts the request with commonHttpGet, passing "搜索中..." as its message. Status "1"
 * fills airlineBeans and binds a MyCommonAdapter. An empty result, any other status or malformed
 * JSON shows a toast and closes the screen. Tapping a row opens TravelConfirmActivity with that
 * row's line id and today's date.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.HomeAirlineBean;
import com.draberex.freefi.util.DateUtil;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	private ListView listView;
	private List<HomeAirlineBean> airlineBeans;
	/**
	 * cid goes into the request query; sName only titles the screen.
	 */
	private String cid, sName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_air);
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		sName = intent.getStringExtra("city");
		initTitleView(sName);
		MyActivityManager.getInstance().addActivity("SearchActivity", this);
		// initView also starts the request, so the activity is registered with MyActivityManager
		// before loading begins.
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.hotair_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SearchActivity.this,
						TravelConfirmActivity.class);
				// airlineBeans is set only once a successful reply arrives; the row index matches
				// because the adapter is built over this same list.
				intent.putExtra("lineid", airlineBeans.get(arg2).getLineid());
				intent.putExtra("m_date", DateUtil.getNowDate3());
				startActivity(intent);
			}

		});
		loadDate();
	}

	private void loadDate() {
		// The anonymous subclass supplies setViewData, the hook that receives the JSON object
		// produced by commonHttpGet.
		HttpManager httpManager = new HttpManager() {

			@Override
			protected void setViewData(JSONObject object) {
				try {
					String status = object.getString("status");
					if ("1".equals(status)) {
						String data = object.getString("data");
						airlineBeans = JSON.parseArray(data, HomeAirlineBean.class);
						// No rows means no route exists for this city, so the user is told so and
						// the screen is closed.
						if (airlineBeans.size() == 0) {
							// 此线路尚未创建
							Toast.makeText(SearchActivity.this,
									"抱歉，未找到该航线", Toast.LENGTH_SHORT).show();
							finish();
						}
						listView.setAdapter(new MyCommonAdapter<HomeAirlineBean>(
								SearchActivity.this, airlineBeans,
								R.layout.home_airline_item) {

							@Override
							public void convert(ViewHolder holder,
									HomeAirlineBean t, int position) {
								holder.setText(R.id.starting, t.getBcity());
								holder.setText(R.id.destination, t.getEcity());
								holder.setText(R.id.h_price, "￥" + t.getPrice());
								holder.setText(R.id.air_company, t.getCompany());
								// Each row shows the current date and weekday rather than a date
								// from the bean.
								Date date = new Date();
								holder.setText(R.id.h_time,
										SiHeUtil.monthDateToString(date) + " "
												+ SiHeUtil.getWeekOfDate(date));
								holder.setText(R.id.how_much, t.getNums()
										+ "人想去");
							}
						});
					} else {
						Toast.makeText(SearchActivity.this,
								getResources().getString(R.string.server_err),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(SearchActivity.this, "返回数据异常",
							Toast.LENGTH_SHORT).show();
					finish();
					e.printStackTrace();
				}
			}
		};
		// The query is the server base from R.string.IP, the wantgo action, then &cid= with the
		// city id as passed in.
		httpManager.commonHttpGet(getResources().getString(R.string.IP)
				+ getResources().getString(R.string.wantgo_action) + "&cid="
				+ cid, SearchActivity.this, "搜索中...");
	}
}
