/*
 * Confirms a round-trip flight booking. It reads the outbound and return line ids and dates from
 * the launching intent, then loads both legs' fares, flight segments, rules and bookable dates in
 * one request to fill the outbound and return sections. Passengers, a mailing address and a phone
 * contact come back through onActivityResult under request codes 100, 200 and 300. Two PopCalendar
 * popups, built by initPup with leg type 1 or 2, change each leg's date. The fields m_date,
 * fan_date, quseat and fanseat, and PopCalendar's static fare fields, are shared by the calendar
 * callbacks, the confirm checks and submitNeed.
 */
package com.draberex.freefi.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.AddressBean;
import com.draberex.freefi.bean.AirLineDetailsBean;
import com.draberex.freefi.bean.CustomDate;
import com.draberex.freefi.bean.DateBean;
import com.draberex.freefi.bean.LKBean;
import com.draberex.freefi.bean.PiPeiBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.CalendarCard;
import com.draberex.freefi.view.NoScrollListView;
import com.draberex.freefi.view.PopCalendar;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelConfirmFanActivity extends BaseActivity {
	private TextView bjichang, ejichang;
	private ImageView contactImg;
	private RadioGroup radioGroup;
	private Button queren;
	private TextView city_se_time, all_time, btime, bjichang_fan;
	private TextView city_se_time_fan, all_time_fan, btime_fan;
	private TextView etime, piaojia, shuifei, all, tui, gai, remark, tv_date,
			fantv_date, ejichang_fan, etime_fan;
	private TextView cangwei, taitou_content, w_add, w_add_fan, seat_num;
	/**
	 * quseat and fanseat start at "0", so the confirm button refuses to order until a seat count
	 * has been loaded for each leg. taitouType becomes "1" when the personal radio button is
	 * checked and "2" for any other choice.
	 */
	private String beizhu, tuipiao, gaiqi, taitouType, quseat = "0",
			fanseat = "0";
	private List<AirLineDetailsBean> airLineDetailsBeans, airLineDetailsBeansfan = new ArrayList<AirLineDetailsBean>();
	private NoScrollListView listView, listViewfan, c_listView;
	private LinearLayout fapiao_layout, layout, layoutfan;
	private ImageView imageView, imageViewfan;
	/**
	 * Passengers picked in LvKeActivity. The list is sent there as "lkbean" and replaced by the
	 * returned selection, and submitNeed refuses to order while it is empty.
	 */
	private List<LKBean> mData = new ArrayList<LKBean>();
	private CheckBox is_invoice;
	/**
	 * Mirrors the invoice checkbox as "1" or "0" and is sent as the iswant parameter of the order.
	 */
	private String isNeedInvoice = "0";
	/**
	 * Mailing addresses returned by DizhiActivity; the first one's address is shown as the invoice
	 * header and sent as invoiceheader.
	 */
	private List<AddressBean> mAddressBean = new ArrayList<AddressBean>();
	private SP sp;
	private int[] screens = new int[3];
	private PopCalendar mCalendar;
	/**
	 * Bookable days for the outbound (mDates) and return (mDatesfan) calendars, filled from dlist
	 * and dblist in getData and handed to initPup.
	 */
	private List<Date> mDates = new ArrayList<Date>();
	private List<Date> mDatesfan = new ArrayList<Date>();
	private List<DateBean> datebeans = new ArrayList<DateBean>();
	private List<DateBean> datebeansfan = new ArrayList<DateBean>();
	/**
	 * lineid and fanLineId come from the intent and must both be non-empty. m_date and fan_date
	 * are the working dates of each leg and are split on "-" in initPup.
	 */
	private String lineid, fanLineId, m_date, fan_date;
	/**
	 * Outbound and return fare data, assigned together in getData and only when both alist and
	 * blist are present; until then both are null.
	 */
	private PiPeiBean piPeiBean, piPeiBeanFan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_travel_confirm);
		// The dates are read before initView, because initView calls getData, which puts them in
		// the request URL, and then shows them in the date labels.
		m_date = getIntent().getStringExtra("m_date");
		fan_date = getIntent().getStringExtra("m_fan");
		initTitleView("行程确认");
		sp = new SP(this);
		// initView may call finish() when either line id is missing.
		initView();
		screens = SiHeUtil.getScreenWidth(this);
		// Registered under the key "TravelConfirmActivity" rather than this class's own name.
		MyActivityManager.getInstance().addActivity("TravelConfirmActivity",
				this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled pick leaves the passengers, address
		// and labels as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 100:
			// The returned selection replaces mData as a whole; the adapter is only rebuilt when
			// the new list is non-empty.
			mData = (List<LKBean>) data.getSerializableExtra("cdata");
			if (mData.size() > 0) {
				c_listView
						.setAdapter(new MyCommonAdapter<LKBean>(this, mData,
								R.layout.chengke_list_item) {
							@Override
							public void convert(ViewHolder holder,
									LKBean t, final int position) {
								holder.setText(R.id.c_name,
										t.getPassengername());
								holder.setText(R.id.body_id, t.getTheid());
								holder.getView(R.id.c_delete)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// position is the row index captured when the row
														// was bound. Removing it from the activity's mData
														// also drops that passenger from what submitNeed
														// sends, and notifyDataSetInvalidated redraws the
														// list.
														TravelConfirmFanActivity.this.mData.remove(position);
														notifyDataSetInvalidated();
													}
												});
							}
						});
			}
			break;
		case 200:
			// Only the first returned address is shown, as the invoice header text.
			mAddressBean = (List<AddressBean>) data
					.getSerializableExtra("fdata");
			if (mAddressBean.size() > 0) {
				taitou_content.setText(mAddressBean.get(0).getA_address());
			}
			break;
		case 300:
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phones = contentResolver
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
				while (phones.moveToNext()) {
					String phoneNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Keeps digits only; for example, "+1 (555) 010-2000" becomes "15550102000".
					// The cleaned number is local to each loop pass.
					phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
				}
				phones.close();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the outbound section from the loaded fare together with the rule texts that getData
	 * read from rlist just before. If rlist was "null", the rule texts stay null.
	 */
	private void setPiPeiData(PiPeiBean piPeiBean) {
		city_se_time.setText(piPeiBean.getBcity() + "——"
				+ piPeiBean.getEcity());
		all_time.setText("飞行时长 " + piPeiBean.getTotaltime());
		btime.setText(piPeiBean.getFlytime());
		// landtime may carry a second space-separated part, shown in the w_add badge; for "08:30
		// +1", etime shows "08:30" and w_add shows "+1".
		String[] vb2 = piPeiBean.getLandtime().split(" ");
		if (vb2.length == 2) {
			w_add.setText(vb2[1]);
			w_add.setVisibility(View.VISIBLE);
		} else {
			w_add.setVisibility(View.GONE);
		}
		etime.setText(vb2[0]);
		bjichang.setText(piPeiBean.getBairport());
		ejichang.setText(piPeiBean.getEairport());
		if (piPeiBean.getShipspacelevel() != null) {
			cangwei.setText(piPeiBean.getShipspacelevel() + "("
					+ piPeiBean.getShipspace() + ")");
		}
		// Reads the fields this.piPeiBean and this.piPeiBeanFan, not the parameter, so both must
		// already be assigned, as getData does before calling. An empty count shows as 0, and
		// setFanPiPeiData rewrites this label right after.
		seat_num.setText("去:"
				+ (TextUtils.isEmpty(this.piPeiBean.getSeatnums()) ? 0
						: this.piPeiBean.getSeatnums()) + " 返:"
				+ (TextUtils.isEmpty(this.piPeiBeanFan.getSeatnums()) ? 0
						: this.piPeiBeanFan.getSeatnums()));
		piaojia.setText(piPeiBean.getFprice());
		shuifei.setText(piPeiBean.getTprice());
		all.setText(piPeiBean.getTotalprice());
		tui.setText(tuipiao);
		gai.setText(gaiqi);
		remark.setText(beizhu);
	}

	/**
	 * Fills the return section's route, times and airports. Cabin, price and rule views are shared
	 * with the outbound leg and are not touched here.
	 */
	private void setFanPiPeiData(PiPeiBean piPeiBeanFan) {
		city_se_time_fan.setText(piPeiBeanFan.getBcity() + "——"
				+ piPeiBeanFan.getEcity());
		all_time_fan.setText("飞行时长 " + piPeiBeanFan.getTotaltime());
		btime_fan.setText(piPeiBeanFan.getFlytime());
		String[] vb2 = piPeiBeanFan.getLandtime().split(" ");
		if (vb2.length == 2) {
			w_add_fan.setText(vb2[1]);
			w_add_fan.setVisibility(View.VISIBLE);
		} else {
			w_add_fan.setVisibility(View.GONE);
		}
		etime_fan.setText(vb2[0]);
		bjichang_fan.setText(piPeiBeanFan.getBairport());
		ejichang_fan.setText(piPeiBeanFan.getEairport());
		Log.i("test", "*******" + piPeiBean.getSeatnums()
				+ TextUtils.isEmpty(piPeiBean.getSeatnums()));
		// The loaded seat counts are kept per leg, as a confirm in the calendar keeps them; an
		// empty one counts as 0.
		quseat = TextUtils.isEmpty(this.piPeiBean.getSeatnums()) ? "0" : this.piPeiBean.getSeatnums();
		fanseat = TextUtils.isEmpty(this.piPeiBeanFan.getSeatnums()) ? "0" : this.piPeiBeanFan.getSeatnums();
		seat_num.setText("去:" + quseat + " 返:" + fanseat);
	}

	// 初始化控件
	private void initView() {
		// The return-leg section is made visible here.
		findViewById(R.id.fan_layout).setVisibility(View.VISIBLE);
		contactImg = (ImageView) findViewById(R.id.system_cotacts);
		contactImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A picked contact comes back under request code 300.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI), 300);
			}
		});
		taitou_content = (TextView) findViewById(R.id.taitou_content);
		is_invoice = (CheckBox) findViewById(R.id.is_invoice);
		fapiao_layout = (LinearLayout) findViewById(R.id.taitou_layout);
		radioGroup = (RadioGroup) findViewById(R.id.taitou_type);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.personal) {
					taitouType = "1";
				} else {
					taitouType = "2";
				}

			}
		});
		is_invoice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							fapiao_layout.setVisibility(View.VISIBLE);
							isNeedInvoice = "1";
						} else {
							isNeedInvoice = "0";
							fapiao_layout.setVisibility(View.GONE);
						}
					}
				});

		taitou_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty uid in the saved login data opens the login screen instead of the
				// address picker. The passenger button below makes the same check.
				if (TextUtils.isEmpty(sp.getLogingMessage().get("uid"))) {
					startActivity(new Intent(TravelConfirmFanActivity.this,
							LoginActivity.class));
				} else {
					Intent intent = new Intent(TravelConfirmFanActivity.this,
							DizhiActivity.class);
					intent.putExtra("isshowchecked", true);
					// The current addresses go along as "adbean", with isshowchecked set; the
					// choice returns under request code 200.
					intent.putExtra("adbean",
							(Serializable) mAddressBean);
					startActivityForResult(intent, 200);
				}
			}
		});

		seat_num = (TextView) findViewById(R.id.seat_num);
		w_add = (TextView) findViewById(R.id.w_add);
		w_add_fan = (TextView) findViewById(R.id.w_add_fan);
		city_se_time = (TextView) findViewById(R.id.be_time);
		city_se_time_fan = (TextView) findViewById(R.id.be_timefan);
		all_time = (TextView) findViewById(R.id.all_time);
		all_time_fan = (TextView) findViewById(R.id.all_timefan);

		btime = (TextView) findViewById(R.id.begin_p);
		btime_fan = (TextView) findViewById(R.id.begin_p_fan);
		etime = (TextView) findViewById(R.id.end_p);
		etime_fan = (TextView) findViewById(R.id.end_p_fan);
		bjichang = (TextView) findViewById(R.id.begin_t);
		bjichang_fan = (TextView) findViewById(R.id.begin_t_fan);
		ejichang = (TextView) findViewById(R.id.end_t);
		ejichang_fan = (TextView) findViewById(R.id.end_t_fan);
		cangwei = (TextView) findViewById(R.id.cangwei);
		piaojia = (TextView) findViewById(R.id.piaojia);
		shuifei = (TextView) findViewById(R.id.suifei);
		all = (TextView) findViewById(R.id.heji);
		tui = (TextView) findViewById(R.id.tui_tv);
		gai = (TextView) findViewById(R.id.gai_tv);
		remark = (TextView) findViewById(R.id.remark_tv);

		queren = (Button) findViewById(R.id.wo_queren);
		lineid = getIntent().getStringExtra("lineid");
		fanLineId = getIntent().getStringExtra("fanlineid");
		// finish() does not end this method, so the views below are still looked up and wired.
		// getData only queues a request, and its listener runs after this method has found
		// tv_date, the list views and the other views it uses.
		if (TextUtils.isEmpty(lineid) || TextUtils.isEmpty(fanLineId)) {
			finish();
		} else {
			getData();
		}

		tv_date = (TextView) findViewById(R.id.cj_time);
		fantv_date = (TextView) findViewById(R.id.cj_time_fan);
		// The labels hold the accepted dates; dismissing either calendar copies them back into
		// m_date and fan_date.
		tv_date.setText(m_date);
		fantv_date.setText(fan_date);

		findViewById(R.id.add_ck).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(sp.getLogingMessage().get("uid"))) {
					startActivity(new Intent(TravelConfirmFanActivity.this,
							LoginActivity.class));
				} else {
					Intent intent = new Intent(TravelConfirmFanActivity.this,
							LvKeActivity.class);
					intent.putExtra("isshowchecked", true);
					intent.putExtra("lkbean",
							(Serializable) mData);
					// The chosen passengers return under request code 100.
					startActivityForResult(intent, 100);
				}
			}
		});

		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Either leg without seats, or a leg not loaded, stops the order here.
				if ("0".equals(quseat) || "0".equals(fanseat)) {
					Toast.makeText(TravelConfirmFanActivity.this,
							"所选之日已无座位,请选择其他日期", Toast.LENGTH_LONG).show();
				} else {
					// Stops departures less than one hour (3,600,000 ms) away. For example, an
					// outbound flight at 10:00 today checked at 09:15 is 45 minutes away and is
					// refused. The string is m_date plus the flight's departure time, parsed by
					// SiHeUtil.stringToTime.
					if (SiHeUtil
							.stringToTime(
									m_date + " " + piPeiBean.getFlytime())
							.getTime() - System.currentTimeMillis() < 1 * 60 * 60 * 1000) {
						Toast.makeText(TravelConfirmFanActivity.this,
								"飞机已起飞或者即将起飞，请重新选择行程", Toast.LENGTH_LONG)
								.show();
					} else if (SiHeUtil
							.stringToTime(
									fan_date + " "
											+ piPeiBeanFan.getFlytime())
							.getTime()
							- SiHeUtil.stringToTime(
									m_date + " " + piPeiBean.getFlytime())
									.getTime() <= 0) {
						Toast.makeText(TravelConfirmFanActivity.this,
								"返程日期不能小于去程日期", Toast.LENGTH_LONG).show();
					} else {
						// Disabled to stop a second order; it is enabled again when submitNeed's
						// checks fail, when the server answers with a status other than "1", or
						// when the answer cannot be parsed.
						queren.setEnabled(false);
						submitNeed();
					}
				}
			}
		});

		findViewById(R.id.xc_time_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Each tap builds a new popup for the outbound leg (type 1) at the current
						// date, shows it, and asks PopCalendar for that line's data.
						initPup(mDates, m_date, 1, lineid);
						PopCalendar.show();
						PopCalendar.getData(TravelConfirmFanActivity.this,
								lineid, m_date, 1, 1);
					}
				});

		findViewById(R.id.xc_time_layout_fan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The return calendar uses the return line id and date with leg type 2.
						initPup(mDatesfan, fan_date, 2,
								fanLineId);
						PopCalendar.show();
						PopCalendar.getData(TravelConfirmFanActivity.this,
								fanLineId, fan_date, 1, 2);
					}
				});

		airLineDetailsBeans = new ArrayList<AirLineDetailsBean>();
		listView = (NoScrollListView) findViewById(R.id.m_list);
		listViewfan = (NoScrollListView) findViewById(R.id.m_list_fan);
		c_listView = (NoScrollListView) findViewById(R.id.chengke_list);
		layout = (LinearLayout) findViewById(R.id.zhankai_layout);
		imageView = (ImageView) findViewById(R.id.zhankai);
		layoutfan = (LinearLayout) findViewById(R.id.zhankai_layout_fan);
		imageViewfan = (ImageView) findViewById(R.id.zhankai_fan);
		// Toggles the outbound segment list and swaps the icon between the zhankai (collapsed) and
		// shouqi (expanded) drawables; the return toggle below works the same way.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layout.getVisibility() == View.VISIBLE) {
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.zhankai));
					layout.setVisibility(View.GONE);
				} else {
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.shouqi));
					layout.setVisibility(View.VISIBLE);
				}
			}
		});

		imageViewfan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layoutfan.getVisibility() == View.VISIBLE) {
					imageViewfan.setImageDrawable(getResources().getDrawable(
							R.drawable.zhankai));
					layoutfan.setVisibility(View.GONE);
				} else {
					imageViewfan.setImageDrawable(getResources().getDrawable(
							R.drawable.shouqi));
					layoutfan.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getData() {
		if (HttpManager.isNetworkAvailable(this)) {
			progressDialogShow(getResources().getString(R.string.loading));
			// One request carries both legs: lineid and date for the outbound leg, blineid and
			// bdate for the return leg. The values are appended without URL encoding.
			String url = getResources().getString(R.string.IP)
					+ getResources().getString(R.string.wfAirlineMsg_action)
					+ "&lineid=" + lineid + "&date=" + m_date + "&blineid="
					+ fanLineId + "&bdate=" + fan_date;
			Log.i("test", "url=" + url);
			MyStringRequest myStringRequest = new MyStringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								// Only status "1" is read as data; any other status shows the
								// server error message.
								if ("1".equals(jsonObject.getString("status"))) {
									JSONObject jsonObject1 = jsonObject
											.getJSONObject("data");
									// org.json returns the text "null" for a JSON null, so each
									// optional section is skipped by comparing against that
									// string.
									if (!jsonObject1.getString("rlist").equals(
											"null")) {
										JSONObject jsonObject2 = jsonObject1
												.getJSONObject("rlist");
										tuipiao = jsonObject2
												.getString("refundrule");
										gaiqi = jsonObject2
												.getString("reschedulerule");
										beizhu = jsonObject2
												.getString("remark");
									}
									// Both legs are filled only when alist and blist are both
									// present, because setPiPeiData reads both beans through the
									// fields.
									if (!jsonObject1.getString("alist").equals(
											"null")
											&& !jsonObject1.getString("blist")
													.equals("null")) {
										piPeiBean = JSON.parseObject(
												jsonObject1.getString("alist"),
												PiPeiBean.class);
										piPeiBeanFan = JSON
												.parseObject(
														jsonObject1
																.getString("blist"),
														PiPeiBean.class);
										setPiPeiData(piPeiBean);
										setFanPiPeiData(piPeiBeanFan);
									}
									if (!jsonObject1.getString("dlist").equals(
											"null")) {
										// Each day in dlist is parsed into a Date and appended to
										// mDates; dblist feeds mDatesfan the same way.
										datebeans = JSON.parseArray(jsonObject1
												.getString("dlist"),
												DateBean.class);
										if (datebeans.size() > 0) {
											for (DateBean dbean : datebeans) {
												mDates.add(SiHeUtil
														.stringToDate(dbean
																.getD()));
											}
										}
									}

									if (!jsonObject1.getString("dblist").equals(
											"null")) {
										datebeansfan = JSON.parseArray(
												jsonObject1.getString("dblist"),
												DateBean.class);
										if (datebeansfan.size() > 0) {
											for (DateBean dbean : datebeansfan) {
												mDatesfan.add(SiHeUtil
														.stringToDate(dbean
																.getD()));
											}
										}
									}

									// The outbound calendar is built and PopCalendar.getData is
									// asked for the outbound line and date, with leg type 1,
									// without showing the popup.
									initPup(mDates, m_date, 1,
											lineid);
									PopCalendar.getData(
											TravelConfirmFanActivity.this,
											lineid, m_date, 1, 1);

									// vlist and vblist hold the flight segments of the outbound
									// and return legs, each shown in its own list.
									String jsonArray = jsonObject1
											.getString("vlist");
									String jsonArrayfan = jsonObject1
											.getString("vblist");

									if (!jsonArray.equals("null")) {
										airLineDetailsBeans = JSON.parseArray(
												jsonArray,
												AirLineDetailsBean.class);
										setAdapter(listView,
												airLineDetailsBeans);
									}

									if (!jsonArrayfan.equals("null")) {
										airLineDetailsBeansfan = JSON
												.parseArray(
														jsonArrayfan,
														AirLineDetailsBean.class);
										setAdapter(listViewfan,
												airLineDetailsBeansfan);
									}

								} else {
									Toast.makeText(
											TravelConfirmFanActivity.this,
											getResources().getString(
													R.string.server_err),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(TravelConfirmFanActivity.this,
										"返回数据异常", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							// Reached after both a parsed answer and a JSONException, so the
							// dialog is always closed on those paths.
							progressDialogDismiss();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							Toast.makeText(
									TravelConfirmFanActivity.this,
									getResources().getString(
											R.string.server_err),
									Toast.LENGTH_SHORT).show();
							progressDialogDismiss();
						}
					});
			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.intnet_err),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds one leg's segments. A row also shows the transfer to the next segment, so each row
	 * reads its own item and the one after it.
	 */
	private void setAdapter(NoScrollListView lv,
			final List<AirLineDetailsBean> airLineDetailsBeans) {
		lv.setAdapter(new MyCommonAdapter<AirLineDetailsBean>(this,
				airLineDetailsBeans, R.layout.airline_details_list_item) {
			@SuppressWarnings("deprecation")
			@Override
			public void convert(ViewHolder holder, AirLineDetailsBean t,
					int position) {
				// The last segment has no following connection, so its mb_layout block is hidden.
				if (position == airLineDetailsBeans.size() - 1) {
					holder.getView(R.id.mb_layout).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.mb_layout).setVisibility(View.VISIBLE);
				}
				TextView add_one = holder.getView(R.id.add_one);
				TextView add_two = holder.getView(R.id.add_two);
				TextView jtCity = holder.getView(R.id.jingting_city);
				// An empty staytime means a direct segment showing its flight time; otherwise the
				// stopover city and stay time are shown with the stopover line image.
				if (TextUtils.isEmpty(t.getStaytime())) {
					jtCity.setVisibility(View.GONE);
					holder.setImageResource(R.id.img_, R.drawable.gray_partline);
					holder.setText(R.id.duration, t.getTotalflytime());
				} else {
					jtCity.setVisibility(View.VISIBLE);
					jtCity.setText(t.getStaycity());
					holder.setImageResource(R.id.img_,
							R.drawable.gray_partlineting);
					holder.setText(R.id.duration, "经停 " + t.getStaytime());
				}
				holder.setText(R.id.air1, t.getBeginairport()
						+ t.getFlyterminal());
				holder.setText(R.id.air2, t.getEndairport()
						+ t.getLandterminal());
				// Departure and landing times may carry a second space-separated part, shown in
				// add_one or add_two; a single part hides the badge.
				String[] vb = t.getFlytime().split(" ");
				String[] vb2 = t.getLandtime().split(" ");
				holder.setText(R.id.land_time, vb2[0]);
				if (vb2.length == 2) {
					add_two.setText(vb2[1]);
					add_two.setVisibility(View.VISIBLE);
				} else {
					add_two.setVisibility(View.GONE);
				}
				holder.setText(R.id.fly_time, vb[0]);
				if (vb.length == 2) {
					add_one.setText(vb[1]);
					add_one.setVisibility(View.VISIBLE);
				} else {
					add_one.setVisibility(View.GONE);
				}
				holder.setText(R.id.air_company, t.getAirlinecompanycn());
				holder.setText(R.id.air_number, t.getVoyageno());
				holder.setText(R.id.air_type, t.getAircraftmodel());

				// The transfer uses this segment's end city and the next segment's turntime. With
				// two segments, row 0 shows segment 0's end city and segment 1's turntime, while
				// row 1 shows no transfer.
				if (position < airLineDetailsBeans.size() - 1) {
					holder.setText(R.id.zhuan_place, t.getEndcity());
					holder.setText(R.id.stop_time, "停留"
							+ airLineDetailsBeans.get(position + 1)
									.getTurntime());
				}
			}
		});
	}

	// 初始化日历
	private void initPup(List<Date> datelis, String date, final int type,
			String lineid) {
		// The first two "-"-separated parts are parsed as the year and month that the calendar
		// opens on; a date without a "-", or with non-numeric parts, throws.
		String[] dates = date.split("-");
		// Each call creates a new popup and stores it in mCalendar, which the confirm button
		// dismisses and onDestroy destroys.
		mCalendar = PopCalendar.getInstance(this,
				findViewById(R.id.m_layou), Gravity.BOTTOM,
				new CalendarCard.OnCellClickListener() {

					@Override
					public void clickDate(CustomDate date) {
						// A tap only records the date for the chosen leg (1 outbound, 2 return).
						// The label changes only when the confirm button below accepts it, and
						// closing the popup sets both dates, and the outbound fare, back to theirs.
						if (type == 1) {
							m_date = date.toString();
						} else {
							fan_date = date.toString();
						}
					}

					@Override
					public void changeDate(CustomDate date) {

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The confirm button only acts when PopCalendar.fprice holds a price that
						// is neither empty nor "null"; otherwise the popup stays open and nothing
						// changes.
						if (!TextUtils.isEmpty(PopCalendar.fprice)
								&& !"null".equals(PopCalendar.fprice)) {
							if (type == 1) {
								tv_date.setText(m_date);
							} else {
								fantv_date.setText(fan_date);
							}
							// The cabin and price rows show the values PopCalendar holds for the
							// day just confirmed.
							cangwei.setText(PopCalendar.shipspacelevel + "("
									+ PopCalendar.shipspace + ")");

							piaojia.setText(PopCalendar.fprice);
							shuifei.setText(PopCalendar.tprice);
							all.setText(PopCalendar.totalprice);
							if (type == 1) {
								// Seat counts are kept per leg; both start at "0" until the legs
								// load or that leg is confirmed in the calendar.
								quseat = PopCalendar.seatnums;
							} else {
								fanseat = PopCalendar.seatnums;
							}
							seat_num.setText("去:" + quseat + " 返:"
									+ fanseat);
							mCalendar.dismiss();
							// Rules are reloaded only when the confirmed fare id differs from the
							// one loaded for the outbound leg. The answer's data object replaces
							// the refund, rescheduling and remark texts.
							if (piPeiBean != null
									&& !PopCalendar.fareid.equals(piPeiBean
											.getFareid())) {
								HttpManager manager = new HttpManager() {

									@Override
									protected void setViewData(JSONObject jsonObject) {
										try {
											JSONObject jsonObject2 = jsonObject.getJSONObject("data");
											tuipiao = jsonObject2.getString("refundrule");
											gaiqi = jsonObject2.getString("reschedulerule");
											beizhu = jsonObject2.getString("remark");

											tui.setText(tuipiao);
											gai.setText(gaiqi);
											remark.setText(beizhu);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								};
								String url = getResources().getString(R.string.IP)
										+ getResources().getString(
												R.string.getRuleList_action)
										+ "&fareid=" + PopCalendar.fareid;
								manager.commonHttpGet(url,
										TravelConfirmFanActivity.this, "加载中...");
							}
						}
					}
				}, new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// An outbound day only tapped loaded its own fare, so the shown day's fare is
						// loaded again.
						if (type == 1 && !m_date.equals(tv_date.getText().toString())) {
							PopCalendar.getData(TravelConfirmFanActivity.this, lineid, tv_date.getText().toString(), 1, 1);
						}
						// Resets both working dates to the labels, so a day that was tapped but
						// not confirmed is dropped.
						m_date = tv_date.getText().toString();
						fan_date = fantv_date.getText().toString();
					}
				}, lineid, date, Integer.parseInt(dates[0]),
				Integer.parseInt(dates[1]), datelis, 1, type);
	}

	private void submitNeed() {
		boolean tag = true;
		// An order needs at least one passenger and, when an invoice is wanted, at least one
		// mailing address; either failure re-enables the confirm button.
		if (mData.size() == 0) {
			tag = false;
			queren.setEnabled(true);
			Toast.makeText(this, "请添加乘客", Toast.LENGTH_SHORT).show();
		} else if (is_invoice.isChecked()) {
			if (mAddressBean.size() == 0) {
				queren.setEnabled(true);
				tag = false;
				Toast.makeText(this, "请添加行程单邮寄地址", Toast.LENGTH_SHORT).show();
			} else {
				tag = true;
			}
		}
		if (tag) {
			HttpManager httpManager = new HttpManager() {

				@Override
				protected void setViewData(JSONObject jsonObject) {
					try {
						Toast.makeText(TravelConfirmFanActivity.this,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
						// The server message is shown for every answer. Status "1" opens
						// OrderConfirmActivity with the new order id and ordertype "2".
						if ("1".equals(jsonObject.getString("status"))) {
							JSONObject data = jsonObject.getJSONObject("data");
							Intent intent = new Intent(
									TravelConfirmFanActivity.this,
									OrderConfirmActivity.class);
							intent.putExtra("orderid", data.getString("orderid"));
							intent.putExtra("ordertype", "2");
							startActivity(intent);
						} else {
							queren.setEnabled(true);
						}
					} catch (JSONException e) {
						queren.setEnabled(true);
						Toast.makeText(TravelConfirmFanActivity.this, "返回数据异常",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			};
			// Passenger ids are joined with commas and the trailing comma is cut, so ids 12 and 34
			// give "12,34". mData is non-empty here, so the cut always has a comma to remove.
			StringBuffer stringBuffer = new StringBuffer();
			for (LKBean lk : mData) {
				stringBuffer.append(lk.getPassengerid() + ",");
			}
			String invoiceheader = null;
			try {
				// The header text is URL-encoded because it goes into a query string. UTF-8 is a
				// standard charset on every Java platform, so the catch is not expected to run.
				invoiceheader = URLEncoder.encode(taitou_content.getText()
						.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String passengerid = stringBuffer.substring(0,
					stringBuffer.length() - 1);
			// The order carries the outbound line id from piPeiBean, the fare id held by
			// PopCalendar, the passengers, both dates, the invoice flag and header, and the return
			// line id from piPeiBeanFan.
			httpManager.commonHttpGet(getResources().getString(R.string.IP)
					+ getResources().getString(R.string.wfSaveOrder_action)
					+ "&userid=" + sp.getLogingMessage().get("uid")
					+ "&lineid=" + piPeiBean.getLineid() + "&fareid="
					+ PopCalendar.fareid + "&passengerid=" + passengerid
					+ "&date=" + m_date + "&iswant=" + isNeedInvoice
					+ "&invoiceheader=" + invoiceheader + "&fclineid="
					+ piPeiBeanFan.getLineid() + "&fcdate=" + fan_date,
					TravelConfirmFanActivity.this, "确认中...");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mCalendar stays null until a calendar has been built.
		if (mCalendar != null) {
			mCalendar.destroy();
		}
	}
}
