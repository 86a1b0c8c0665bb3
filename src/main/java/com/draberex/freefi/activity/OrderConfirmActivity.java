/*
 * Shows an order-confirmation screen. Order id and type come from the launching intent, the order
 * is fetched over an HTTP GET, and the response fills the flight legs, passengers, refund and
 * reschedule rules, invoice header and a payment countdown. When ordertype is "2", a second
 * return-leg section is shown and filled from "blist" and "vblist". A response status other than
 * "1" shows the server message and closes the screen. The pay button hands the order id and total
 * price to PaymentActivity.
 */
package com.draberex.freefi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.AirLineDetailsBean;
import com.draberex.freefi.bean.LKBean;
import com.draberex.freefi.bean.OrdermsgBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.NoScrollListView;
import com.draberex.freefi.view.TimerTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity {
	private TextView orderNumber;
	private TextView start_date;
	private TextView start_datefan;
	private NoScrollListView listView;
	private TimerTextView timerTextView;
	private TextView remark;
	/**
	 * Because it is public and static, this holds the pay button of the most recently created
	 * instance and can be read from outside this class.
	 */
	public static Button button;
	/**
	 * Stays null until loadData parses a status "1" response, and the pay button depends on that.
	 */
	private OrdermsgBean ordermsgBean;
	private TextView bc, ec, bt, et, bcfan, ecfan, btfan, etfan, tui, gai;
	private LinearLayout layout, layoutfan;
	private LinearLayout fan_order_layout;
	private NoScrollListView lineListview,lineListviewfan;
	private ImageView imageView, imageViewfan;
	private List<AirLineDetailsBean> airLineDetailsBeans;
	private List<AirLineDetailsBean> airLineDetailsBeansfan;
	/**
	 * The value "2" selects the two-leg layout in loadData, and the same value is sent to the
	 * server as the type query parameter.
	 */
	private String ordertype;
	private TextView add_tag, add_tagfan;
	private RelativeLayout fapiao_layout1;
	private LinearLayout fapiao_layout2;
	private TextView m_taitou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_confirm);
		initTitleView("订单确认");
		initView();
		// The click handler reads ordermsgBean, which is set only when loadData gets a response
		// with status "1"; until then (offline, a failed or malformed response) a tap does nothing.
		button = (Button) findViewById(R.id.sure_pay);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ordermsgBean == null) {
					return;
				}
				Intent intent = new Intent(OrderConfirmActivity.this,
						PaymentActivity.class);
				intent.putExtra("oid", ordermsgBean.getOrderid());
				intent.putExtra("price", ordermsgBean.getTotalprice());
				startActivity(intent);
			}
		});
		MyActivityManager.getInstance().addActivity("OrderConfirmActivity",
				this);
	}

	private void initView() {
		// This has to be read before loadData runs, because loadData puts it into the URL and the
		// callback compares it.
		ordertype = getIntent().getStringExtra("ordertype");
		remark = (TextView) findViewById(R.id.remark_tv);
		fapiao_layout1 = (RelativeLayout) findViewById(R.id.fapiao_layout1);
		fapiao_layout2 = (LinearLayout) findViewById(R.id.fapiao_layout2);
		listView = (NoScrollListView) findViewById(R.id.lk_list);
		timerTextView = (TimerTextView) findViewById(R.id.timer_text_view);
		timerTextView.setFocusable(true);
		timerTextView.setFocusableInTouchMode(true);
		timerTextView.requestFocus();
		orderNumber = (TextView) findViewById(R.id.order_id);
		start_date = (TextView) findViewById(R.id.start_date);
		bc = (TextView) findViewById(R.id.begin_p);
		ec = (TextView) findViewById(R.id.end_p);
		bt = (TextView) findViewById(R.id.begin_t);
		et = (TextView) findViewById(R.id.end_t);
		start_datefan = (TextView) findViewById(R.id.start_date_fan);
		bcfan = (TextView) findViewById(R.id.begin_p_fan);
		ecfan = (TextView) findViewById(R.id.end_p_fan);
		btfan = (TextView) findViewById(R.id.begin_t_fan);
		etfan = (TextView) findViewById(R.id.end_t_fan);
		tui = (TextView) findViewById(R.id.tui_piao);
		gai = (TextView) findViewById(R.id.gai_qi);
		m_taitou = (TextView) findViewById(R.id.m_taitou);
		add_tag = (TextView) findViewById(R.id.add_tag);
		add_tagfan = (TextView) findViewById(R.id.add_tag_fan);
		// The response callback uses lineListview, lineListviewfan and fan_order_layout, which are
		// assigned below, so the callback must not run before initView returns.
		loadData(getIntent().getStringExtra("orderid"));
		lineListview = (NoScrollListView) findViewById(R.id.m_list);
		lineListviewfan = (NoScrollListView) findViewById(R.id.m_list_fan);
		imageView = (ImageView) findViewById(R.id.zhankai);
		imageViewfan = (ImageView) findViewById(R.id.zhankai_fan);
		layout = (LinearLayout) findViewById(R.id.zhankai_layout);
		layoutfan = (LinearLayout) findViewById(R.id.zhankai_layout_fan);
		fan_order_layout = (LinearLayout) findViewById(R.id.fan_order_layout);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each tap flips the outbound details between shown and gone and swaps the icon to
				// match; the return-leg toggle below does the same for its own section.
				if (layout.getVisibility() == View.VISIBLE) {
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.zhankai_write));
					layout.setVisibility(View.GONE);
				} else {
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.shouqi_write));
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
		imageViewfan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (layoutfan.getVisibility() == View.VISIBLE) {
					imageViewfan.setImageDrawable(getResources().getDrawable(
							R.drawable.zhankai_write));
					layoutfan.setVisibility(View.GONE);
				} else {
					imageViewfan.setImageDrawable(getResources().getDrawable(
							R.drawable.shouqi_write));
					layoutfan.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Starts empty and is replaced by the parsed passenger list on a successful response.
	 */
	private List<LKBean> lkBeans = new ArrayList<LKBean>();

	private void loadData(String orderid) {
		HttpManager httpManager = new HttpManager() {
			@Override
			protected void setViewData(JSONObject jsonObject) {
				try {
					// Only status "1" fills the screen. Any other status shows the server's
					// message and finishes the activity.
					if ("1".equals(jsonObject.getString("status"))) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						String ordermsg = jsonObject2.getString("ordermsg");
						String passengermsg = jsonObject2.getString("passengermsg");
						String vlist = jsonObject2.getString("vlist");
						ordermsgBean = JSON.parseObject(ordermsg,
								OrdermsgBean.class);
						lkBeans = JSON.parseArray(passengermsg, LKBean.class);
						airLineDetailsBeans = JSON.parseArray(vlist,
								AirLineDetailsBean.class);
						setListData(lineListview, airLineDetailsBeans);
						// For a round trip this text is overwritten a few lines below with the
						// prefixed date alone, which drops the flight duration.
						start_date.setText(ordermsgBean.getBdate() + "   飞行时长:"
								+ ordermsgBean.getTotaltime());
						if ("2".equals(ordertype)) {
							// getJSONObject throws when "blist" is absent, and the catch below
							// handles it. By then ordermsgBean is already set at the parse above,
							// so payment works even though the later fields stay blank. The
							// optString calls that follow give "" for any missing key instead.
							JSONObject jsonObject3 = jsonObject2.getJSONObject("blist");
							start_date.setText("去：" + ordermsgBean.getBdate());
							fan_order_layout.setVisibility(View.VISIBLE);
							start_datefan.setText("返：" + jsonObject3.optString("bdate"));
							bcfan.setText(jsonObject3.optString("bcity"));
							btfan.setText(jsonObject3.optString("flytime"));
							ecfan.setText(jsonObject3.optString("ecity"));
							// A landing time such as "21:10 +1" splits into the time for etfan and
							// a suffix for add_tagfan. With no space in the string, only the time
							// is set and the tag keeps its earlier text.
							String[] as2 = jsonObject3.optString("landtime").split(" ");
							if (as2.length == 2) {
								add_tagfan.setText(as2[1]);
							}
							etfan.setText(as2[0]);
							airLineDetailsBeansfan = JSON.parseArray(jsonObject2.getString("vblist"),
									AirLineDetailsBean.class);
							setListData(lineListviewfan, airLineDetailsBeansfan);
						}
						orderNumber.setText("订单号： "
								+ ordermsgBean.getOrderno());
						bc.setText(ordermsgBean.getBcity());
						ec.setText(ordermsgBean.getEcity());
						bt.setText(ordermsgBean.getFlytime());
						String[] as = ordermsgBean.getLandtime().split(" ");
						if (as.length == 2) {
							add_tag.setText(as[1]);
						}
						et.setText(as[0]);
						tui.setText(ordermsgBean.getRefundrule());
						gai.setText(ordermsgBean.getReschedulerule());
						remark.setText(ordermsgBean.getRemark());
						String time = ordermsgBean.getJztime();
						// Invoice rows appear only when iswant is "1"; otherwise they keep the
						// visibility from the layout.
						if ("1".equals(ordermsgBean.getIswant())) {
							fapiao_layout1.setVisibility(View.VISIBLE);
							fapiao_layout2.setVisibility(View.VISIBLE);
							m_taitou.setText(ordermsgBean.getInvoiceheader());
						}
						// The countdown length comes from jztime through SiHeUtil.getTimeCha.
						// beginRun is skipped when the timer is already running, so a second
						// response does not start it twice.
						timerTextView.setTimes(SiHeUtil.getTimeCha(time));
						if (!timerTextView.isRun()) {
							timerTextView.beginRun();
						}
						// Each passenger row gets its own toggle, which opens or closes only that
						// row's hid_layout.
						listView.setAdapter(new MyCommonAdapter<LKBean>(OrderConfirmActivity.this,
								lkBeans, R.layout.lk_item) {

							@Override
							public void convert(ViewHolder helper, LKBean item, final int position) {
								final LinearLayout hid = (LinearLayout) helper
										.getView(R.id.hid_layout);
								final ImageView imageView = (ImageView) helper
										.getView(R.id.zhankai);
								imageView
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View arg0) {
												if (hid.getVisibility() == View.GONE) {
													hid.setVisibility(View.VISIBLE);
													imageView
															.setImageDrawable(getResources()
																	.getDrawable(
																			R.drawable.shouqi));
												} else {
													imageView
															.setImageDrawable(getResources()
																	.getDrawable(
																			R.drawable.zhankai));
													hid.setVisibility(View.GONE);
												}
											}
										});

								// Passengers are numbered from 1, so position 0 shows 1.
								helper.setText(R.id.chengjiren, "乘机人:"
										+ (position + 1));
								helper.setText(R.id.name, item.getPassengername());
								helper.setText(R.id.sex, item.getGender());
								helper.setText(R.id.type, item.getPtype());
								helper.setText(R.id.type_number, item.getTheid());
								helper.setText(R.id.pNumber, item.getPhone());
							}
						});
					} else {
						// If "message" is missing, getString throws and the generic toast in the
						// catch is shown instead, and then the activity is not finished.
						Toast.makeText(OrderConfirmActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					// A parse error leaves on screen whatever was already filled before the
					// exception.
					Toast.makeText(OrderConfirmActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		// The query appends orderid and ordertype by plain string concatenation, so a missing
		// intent extra appears as the text "null".
		httpManager.commonHttpGet(
				getResources().getString(R.string.IP)
						+ getResources().getString(R.string.sureOrder_action)
						+ "&orderid=" + orderid + "&type=" + ordertype,
				this, "加载中...");
	}

	/**
	 * Binds one leg's flight segments and is used for both the outbound list and the return list.
	 * Each row is a segment, and the gap between consecutive segments is drawn inside the earlier
	 * row.
	 */
	private void setListData(NoScrollListView lv,
			final List<AirLineDetailsBean> airLineDetailsBeans) {
		lv.setAdapter(new MyCommonAdapter<AirLineDetailsBean>(OrderConfirmActivity.this,
				airLineDetailsBeans, R.layout.airline_details_blue_list_item) {

			@Override
			public void convert(ViewHolder helper, AirLineDetailsBean item, int position) {
				// The connection block (mb_layout) is hidden on the last segment because no
				// segment follows it. With three segments, rows 0 and 1 show it and row 2 hides
				// it.
				if (position == airLineDetailsBeans.size() - 1) {
					helper.getView(R.id.mb_layout).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.mb_layout).setVisibility(View.VISIBLE);
				}
				TextView add_one = (TextView) helper
						.getView(R.id.add_one);
				TextView add_two = (TextView) helper
						.getView(R.id.add_two);
				TextView jtCity = (TextView) helper
						.getView(R.id.jingting_city);
				// An empty staytime marks a nonstop segment, which shows the total flight time.
				// Otherwise the row shows the stop city, the stop image and the stay duration.
				if (TextUtils.isEmpty(item.getStaytime())) {
					jtCity.setVisibility(View.GONE);
					helper.setImageResource(R.id.img_, R.drawable.white_partline);
					helper.setText(R.id.duration, item.getTotalflytime());
				} else {
					jtCity.setVisibility(View.VISIBLE);
					jtCity.setText(item.getStaycity());
					helper.setImageResource(R.id.img_, R.drawable.white_partline_ting);
					helper.setText(R.id.duration, "经停 " + item.getStaytime());
				}
				helper.setText(R.id.air1, item.getBeginairport()
						+ item.getFlyterminal());
				helper.setText(R.id.air2, item.getEndairport()
						+ item.getLandterminal());
				// Both times use the same "time suffix" split as the header. split always returns
				// at least one element, so index 0 is present, and the suffix view is shown only
				// when a second part exists.
				String[] vb = item.getFlytime().split(" ");
				String[] vb2 = item.getLandtime().split(" ");
				helper.setText(R.id.land_time, vb2[0]);
				if (vb2.length == 2) {
					add_two.setText(vb2[1]);
					add_two.setVisibility(View.VISIBLE);
				} else {
					add_two.setVisibility(View.GONE);
				}
				helper.setText(R.id.fly_time, vb[0]);
				if (vb.length == 2) {
					add_one.setText(vb[1]);
					add_one.setVisibility(View.VISIBLE);
				} else {
					add_one.setVisibility(View.GONE);
				}
				helper.setText(R.id.air_company, item.getAirlinecompanycn());
				helper.setText(R.id.air_number, item.getVoyageno());
				helper.setText(R.id.air_type, item.getAircraftmodel());
				// The layover text pairs this segment's arrival city with the next segment's
				// turntime. For two segments, row 0 shows segment 0's end city and segment 1's
				// turntime. The last row skips this step because its connection block is hidden.
				if (position < airLineDetailsBeans.size() - 1) {
					helper.setText(R.id.zhuan_place, item.getEndcity());
					helper.setText(R.id.stop_time,
							"停留"+ airLineDetailsBeans.get(position + 1).getTurntime());
				}
			}
		});
	}
}
