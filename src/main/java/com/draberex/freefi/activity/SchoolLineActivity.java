/*
 * Shows a paged list of airline routes for one school, whose name comes from the "schoolname"
 * intent extra and is URL-encoded into each request. getData builds a URL for 20 rows and queues a
 * MyStringRequest on the shared Volley queue. The response callback either replaces airlineBeans
 * (first load) or appends the next page (footer pull), then binds a new adapter over the list. The
 * page counter start advances only when a footer load returns rows, so it always names the last
 * page merged. A reply with a status other than "1", malformed JSON, a Volley error or no
 * connectivity closes the activity.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.HomeAirlineBean;
import com.draberex.freefi.util.DateUtil;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolLineActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener {
	private ListView listView;
	private List<HomeAirlineBean> airlineBeans;
	private String sName;

	/**
	 * 1-based index of the last page merged into airlineBeans; page p starts at row p * 20 - 19,
	 * so page 1 covers rows 1 to 20 and page 2 covers rows 21 to 40.
	 */
	private int start = 1;
	PullToRefreshView freshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_air);
		// The school name serves both as the screen title and as the schoolname query parameter of
		// every request.
		sName = getIntent().getStringExtra("schoolname");
		initTitleView(sName);
		initView();
		MyActivityManager.getInstance().addActivity("SchoolLineActivity", this);
	}

	private void initView() {
		freshView = (PullToRefreshView) findViewById(R.id.ref_layout);
		freshView.setOnFooterRefreshListener(this);
		airlineBeans = new ArrayList<HomeAirlineBean>();
		listView = (ListView) findViewById(R.id.hotair_list);
		// The request is asynchronous, so the click listener below is in place before any rows
		// appear; it reads the airlineBeans field at tap time and so sees the list from the latest
		// response.
		getData(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SchoolLineActivity.this,
						TravelConfirmActivity.class);
				// arg2 is the tapped row position, which equals the index in airlineBeans because
				// the adapter is built over that same list.
				intent.putExtra("lineid", airlineBeans.get(arg2).getLineid());
				intent.putExtra("m_date", DateUtil.getNowDate3());
				startActivity(intent);
			}

		});

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull asks for page start + 1; start itself changes only in the response
		// callback.
		getData(false);
		// The footer indicator is reset right after queueing; the response and error callbacks
		// reset it again when the request ends.
		freshView.onFooterRefreshComplete();
	}

	private void getData(final boolean first) {
		if (HttpManager.isNetworkAvailable(this)) {
			progressDialogShow(getResources().getString(R.string.loading));
			String mSchool = null;
			try {
				// Encoding keeps spaces, ampersands and non-ASCII characters in the name from
				// breaking the query string; if it fails, mSchool stays null and concatenation
				// writes "null".
				mSchool = URLEncoder.encode(sName, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = "";
			// pages of 20: the first load uses the current page, a footer refresh the next one
			if (first) {
				// With start = 1 this requests start=1&limit=20.
				url = getResources().getString(R.string.IP)
						+ getResources().getString(R.string.schoolLine_action)
						+ "&start=" + (start * 20 - 19) + "&limit=" + 20+"&schoolname="+mSchool;
			} else {
				// With start = 1 this requests start=21; after one successful footer load (start =
				// 2) it requests start=41.
				url = getResources().getString(R.string.IP)
						+ getResources().getString(R.string.schoolLine_action)
						+ "&start=" + ((start + 1) * 20 - 19) + "&limit=" + 20+"&schoolname="+mSchool;
			}
			MyStringRequest myStringRequest = new MyStringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String status = jsonObject.getString("status");
								// Only status "1" counts as success; any other value shows the
								// server error toast and closes the screen.
								if ("1".equals(status)) {
									String data = jsonObject
											.getString("data");
									if (first) {
										// The first load replaces the list wholesale instead of
										// appending.
										airlineBeans = JSON.parseArray(data,
												HomeAirlineBean.class);
									} else {
										List<HomeAirlineBean> temp_List = JSON
												.parseArray(data,
														HomeAirlineBean.class);
										// An empty page means no more rows: a toast is shown and
										// start is left unchanged, so the next pull asks for the
										// same offset again.
										if (temp_List.size() == 0) {
											Toast.makeText(
													SchoolLineActivity.this,
													getResources().getString(
															R.string.load_finish),
													Toast.LENGTH_SHORT).show();
										} else {
											// start advances only here, after a nonempty page, so
											// an empty or failed request never skips a page.
											start++;
											airlineBeans.addAll(JSON
													.parseArray(data,
															HomeAirlineBean.class));
										}
									}
									// A new adapter is bound after every successful reply, so both
									// replaced and appended rows appear in the list.
									listView.setAdapter(new MyCommonAdapter<HomeAirlineBean>(
											SchoolLineActivity.this,
											airlineBeans,
											R.layout.home_airline_item) {

										@Override
										public void convert(ViewHolder holder,
												HomeAirlineBean t, int position) {
											holder.setText(R.id.starting,
													t.getBcity());
											holder.setText(R.id.destination,
													t.getEcity());
											holder.setText(R.id.h_price, "￥"
													+ t.getPrice());
											holder.setText(R.id.air_company,
													t.getCompany());
											// Every row shows the current date and weekday, not a
											// date taken from the bean.
											Date date = new Date();
											holder.setText(R.id.h_time,
													SiHeUtil.monthDateToString(date)
															+ " "+ SiHeUtil.getWeekOfDate(date));
											holder.setText(R.id.how_much,
													t.getNums() + "人想去");
										}
									});
								} else {
									Toast.makeText(SchoolLineActivity.this,
											getResources().getString(R.string.server_err),
											Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (JSONException e) {
								Toast.makeText(SchoolLineActivity.this,
										"返回数据异常", Toast.LENGTH_SHORT).show();
								finish();
								e.printStackTrace();
							}
							// Both callbacks end the footer refresh and dismiss the progress
							// dialog that getData opened before queueing.
							freshView.onFooterRefreshComplete();
							progressDialogDismiss();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(SchoolLineActivity.this,
									getResources().getString(R.string.server_err),
									Toast.LENGTH_SHORT).show();
							progressDialogDismiss();
							freshView.onFooterRefreshComplete();
							finish();
						}
					});
			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			// Without a network the activity closes at once, on the first load and on a footer
			// pull alike.
			finish();
			Toast.makeText(this, getResources().getString(R.string.intnet_err),
					Toast.LENGTH_SHORT).show();
			freshView.onFooterRefreshComplete();
		}
	}
}
