/*
 * Shows the details of one flight order. Creation reads the order type and id from the launching
 * intent, requests the order from the server, and fills the view from the JSON reply: the header
 * texts, the outbound segment list (plus the return segments when the type is "2"), the invoice
 * section, the timer view and the passenger list. The cancel button asks for confirmation and then
 * sends a delete request. The field danfan must be set before loadData runs, because both the
 * request URL and the reply rendering branch on it.
 */
package com.draberex.freefi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.NoScrollListView;
import com.draberex.freefi.view.TimerTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {
	private NoScrollListView lineListview,listView,lineListviewfan;
	private TextView departureCity,departureTime,arrivalTime,orderNumber,quxian,fanxian,m_taitou;
	private LinearLayout fapiao_layout2;
	private RelativeLayout fapiao_layout1;
	/**
	 * Order type from the intent extra "ordertype". "2" selects the round-trip layout and return
	 * segments; any other value, including null, gets the one-way layout. It is also sent as the
	 * type query parameter.
	 */
	private String danfan;
	/**
	 * An empty placeholder until a successful loadData reply replaces it with the parsed passenger
	 * list.
	 */
	private List<LKBean> lkBeans = new ArrayList<LKBean>();
	private TimerTextView timerTextView;
	private List<AirLineDetailsBean> airLineDetailsBeans = new ArrayList<AirLineDetailsBean>();
	/**
	 * Filled only when danfan is "2".
	 */
	private List<AirLineDetailsBean> airLineDetailsBeansfan = new ArrayList<AirLineDetailsBean>();
	private OrdermsgBean ordermsgBean;
	private SP sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		initTitleView("订单详情");
		sp=new SP(this);
		initView();
		MyActivityManager.getInstance().addActivity("OrderDetailsActivity", this);
	}
	
	private void initView() {
		// Read before loadData below, since the request URL and the reply handler both use it.
		danfan=getIntent().getStringExtra("ordertype");
		lineListview=(NoScrollListView) findViewById(R.id.m_list);
		lineListviewfan=(NoScrollListView) findViewById(R.id.m_list_fan);
		listView=(NoScrollListView) findViewById(R.id.lk_list);
		m_taitou=(TextView) findViewById(R.id.m_taitou);
		fapiao_layout1=(RelativeLayout) findViewById(R.id.fapiao_layout1);
		fapiao_layout2=(LinearLayout) findViewById(R.id.fapiao_layout2);
		timerTextView=(TimerTextView) findViewById(R.id.timer_text_view);
		timerTextView.setFocusable(true);
		timerTextView.setFocusableInTouchMode(true);
		timerTextView.requestFocus();
		orderNumber=(TextView) findViewById(R.id.order_id);
		quxian=(TextView) findViewById(R.id.qudeta);
		fanxian=(TextView) findViewById(R.id.fandeta);
		departureCity=(TextView) findViewById(R.id.chudao);
		departureTime=(TextView) findViewById(R.id.chufa);
		arrivalTime=(TextView) findViewById(R.id.daoda);
		
		// All views above must be bound first, because the reply handler writes into them.
		loadData(getIntent().getStringExtra("orderid"));
		
		findViewById(R.id.quxiao).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SiHeUtil siHeUtil=new SiHeUtil(){
					@Override
					protected void doSure() {
						// The order id is read again from the intent at confirmation time rather
						// than captured earlier.
						delete(getIntent().getStringExtra("orderid"));
					}
				};
				siHeUtil.showeHebingDialog(OrderDetailsActivity.this, "取消订单", "确认取消此订单吗，取消后订单将被删除！");
			}
		});
	}
	/**删除订单**/
	private void delete(String orderid){
		HttpManager httpManager=new HttpManager() {
			@Override
			protected void setViewData(JSONObject jsonObject) {
				try {
					// Only status "1" closes the screen. The server message is toasted either way,
					// so the user sees the reason for success or refusal.
					if("1".equals(jsonObject.getString("status"))){
						finish();
					}
					Toast.makeText(OrderDetailsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(OrderDetailsActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		// The URL is built by concatenating the base address and action resources, the logged-in
		// user's uid from SP and the order id.
		httpManager.commonHttpGet(getResources().getString(R.string.IP)+
				getResources().getString(R.string.delOrder_action)+"&userid="+
				sp.getLogingMessage().get("uid")+"&orderid="+orderid, this, "正在删除中，请稍后...");
	}
	
	
	/****加载数据**/
	private void loadData(String orderid){
		HttpManager httpManager=new HttpManager() {
			@Override
			protected void setViewData(JSONObject jsonObject) {
				try {
					// On any status other than "1", the message is shown and the screen closes, so
					// a failed load does not leave an empty page open.
					if("1".equals(jsonObject.getString("status"))){
						JSONObject jsonObject2=jsonObject.getJSONObject("data");
						String ordermsg=jsonObject2.getString("ordermsg");
						String passengermsg=jsonObject2.getString("passengermsg");
						String vlist=jsonObject2.getString("vlist");
						// fastjson maps the ordermsg string to one bean and the passengermsg and
						// vlist strings to bean lists.
						ordermsgBean=JSON.parseObject(ordermsg, OrdermsgBean.class);
						lkBeans=JSON.parseArray(passengermsg, LKBean.class);
						airLineDetailsBeans=JSON.parseArray(vlist, AirLineDetailsBean.class);
						setListData(airLineDetailsBeans,lineListview);
						orderNumber.setText("订单号： "+ordermsgBean.getOrderno());
						// Round trip: vblist holds the return segments and blist the return dates.
						// optString yields empty text if blist lacks bdate or edate. A missing
						// blist or vblist throws into the catch after the outbound list and order
						// number are already shown.
						if("2".equals(danfan)){
							airLineDetailsBeansfan=JSON.parseArray(jsonObject2.getString("vblist"), AirLineDetailsBean.class);
							setListData(airLineDetailsBeansfan, lineListviewfan);
							quxian.setVisibility(View.VISIBLE);
							fanxian.setVisibility(View.VISIBLE);
							JSONObject jsonObject3=jsonObject2.getJSONObject("blist");
							departureCity.setText(ordermsgBean.getBcity()+"——"+ordermsgBean.getEcity()+" （往返）");
							departureTime.setText("去："+ordermsgBean.getBdate()+" 至 "+ordermsgBean.getEdate());
							arrivalTime.setText("返："+jsonObject3.optString("bdate")+" 至 "+jsonObject3.optString("edate"));
						}else{
							departureCity.setText(ordermsgBean.getBcity()+"——"+ordermsgBean.getEcity()+" （单程）");
							departureTime.setText("出发时间："+ordermsgBean.getBdate());
							arrivalTime.setText("到达时间："+ordermsgBean.getEdate());
						}
						final String time=ordermsgBean.getJztime();
						// The invoice layouts and header text are shown only when iswant is "1";
						// otherwise they keep their layout-defined visibility.
						if("1".equals(ordermsgBean.getIswant())){
							fapiao_layout1.setVisibility(View.VISIBLE);
							fapiao_layout2.setVisibility(View.VISIBLE);
							m_taitou.setText(ordermsgBean.getInvoiceheader());
						}
						
						
						// The timer always receives the value computed from jztime. It starts only
						// if not already running and the intent's orderstatus is "0"; the isRun
						// check stops a repeated reply from starting it twice.
						timerTextView.setTimes(SiHeUtil.getTimeCha(time));
						if(!timerTextView.isRun()&&"0".equals(getIntent().getStringExtra("orderstatus"))){
							timerTextView.beginRun();
						}
						listView.setAdapter(new MyCommonAdapter<LKBean>(OrderDetailsActivity.this, lkBeans, R.layout.lk_item) {
							@Override
							public void convert(ViewHolder holder, LKBean t, int position) {
								
								final LinearLayout hid=holder.getView(R.id.hid_layout);
								final LinearLayout ticlayout=holder.getView(R.id.ticknumber_layout);
								final LinearLayout ticlayoutfan=holder.getView(R.id.ticknumber_layout_fan);
								final View vl=holder.getView(R.id.ticknumber_line);
								final View vlfan=holder.getView(R.id.ticknumber_line_fan);
								final ImageView imageView=holder.getView(R.id.zhankai);
								// The listener is set on every bind, so each row's icon toggles
								// the hidden block of that same row.
								imageView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// A GONE block expands and shows the shouqi icon; any
										// other state collapses it and shows zhankai.
										if(hid.getVisibility()==View.GONE){
											hid.setVisibility(View.VISIBLE);
											imageView.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
										}else{
											imageView.setImageDrawable(getResources().getDrawable(R.drawable.zhankai));
											hid.setVisibility(View.GONE);
										}
									}
								});
								// An empty ticket number hides both the outbound and the return
								// ticket rows together with their divider lines.
								if(TextUtils.isEmpty(t.getTicknumber())){
									ticlayout.setVisibility(View.GONE);
									vl.setVisibility(View.GONE);
									ticlayoutfan.setVisibility(View.GONE);
									vlfan.setVisibility(View.GONE);
								}else{
									holder.setText(R.id.ticknumber, t.getTicknumber());
									ticlayout.setVisibility(View.VISIBLE);
									vl.setVisibility(View.VISIBLE);
									// For round trips, the first ticket row is relabelled as
									// outbound and the return ticket number fills the second row.
									if("2".equals(danfan)){
										holder.setText(R.id.piao_text, "去程票号");
										holder.setText(R.id.ticknumber_fan, t.getFticknumber());
										ticlayoutfan.setVisibility(View.VISIBLE);
										vlfan.setVisibility(View.VISIBLE);
									}
								}
								// position is zero-based, so the first passenger is labelled 1.
								holder.setText(R.id.chengjiren, "乘机人:"+(position+1));
								holder.setText(R.id.name, t.getPassengername());
								holder.setText(R.id.sex, t.getGender());
								holder.setText(R.id.type, t.getPtype());
								holder.setText(R.id.type_number, t.getTheid());
								holder.setText(R.id.pNumber, t.getPhone());
							}
						});
					}else{
						Toast.makeText(OrderDetailsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(OrderDetailsActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		httpManager.commonHttpGet(getResources().getString(R.string.IP)+
				getResources().getString(R.string.orderMsg_action)+"&orderid="+orderid+"&type="+danfan, this, "加载中...");
		
	}
	
	
	/**
	 * Binds a segment list to a list view, one row per flight segment. Between consecutive rows,
	 * the mb_layout block shows the transfer city and the layover taken from the next segment. It
	 * is used for both the outbound and the return lists.
	 */
	private void setListData(final List<AirLineDetailsBean> airLineDetailsBeans,NoScrollListView lv) {
		lv.setAdapter(new MyCommonAdapter<AirLineDetailsBean>(OrderDetailsActivity.this, airLineDetailsBeans, R.layout.airline_details_list_item) {
			@Override
			public void convert(ViewHolder holder, AirLineDetailsBean t,final int position) {
				// The last segment has no following leg, so its connection block is hidden. With 3
				// segments, positions 0 and 1 show it and position 2 does not.
				if(position==airLineDetailsBeans.size()-1){
					holder.getView(R.id.mb_layout).setVisibility(View.GONE);
				}else{
					holder.getView(R.id.mb_layout).setVisibility(View.VISIBLE);
				}
				TextView add_one=holder.getView(R.id.add_one);
				TextView add_two=holder.getView(R.id.add_two);
				TextView jtCity=holder.getView(R.id.jingting_city);
				// An empty staytime means no intermediate stop: show the total flight time.
				// Otherwise show the stop city, the stop icon and "经停" followed by the stop time.
				if(TextUtils.isEmpty(t.getStaytime())){
					jtCity.setVisibility(View.GONE);
					holder.setImageResource(R.id.img_, R.drawable.gray_partline);
					holder.setText(R.id.duration, t.getTotalflytime());
				}else{
					jtCity.setVisibility(View.VISIBLE);
					jtCity.setText(t.getStaycity());
					holder.setImageResource(R.id.img_, R.drawable.gray_partlineting);
					holder.setText(R.id.duration, "经停 "+t.getStaytime());
				}
				holder.setText(R.id.air1, t.getBeginairport()+t.getFlyterminal());
				holder.setText(R.id.air2, t.getEndairport()+t.getLandterminal());
				// Times are split on a single space. The first part fills the main time view, and
				// a second part appears in the extra view only when there are exactly two parts.
				// For "10:05 X", the main view gets "10:05" and the extra view "X"; a value with
				// no space hides the extra view.
				String[] vb=t.getFlytime().split(" ");
				String[] vb2=t.getLandtime().split(" ");
				holder.setText(R.id.land_time, vb2[0]);
				if(vb2.length==2){
					add_two.setText(vb2[1]);
					add_two.setVisibility(View.VISIBLE);
				}else{
					add_two.setVisibility(View.GONE);
				}
				holder.setText(R.id.fly_time, vb[0]);
				if(vb.length==2){
					add_one.setText(vb[1]);
					add_one.setVisibility(View.VISIBLE);
				}else {
					add_one.setVisibility(View.GONE);
				}
				holder.setText(R.id.air_company, t.getAirlinecompanycn());
				holder.setText(R.id.air_number, t.getVoyageno());
				holder.setText(R.id.air_type, t.getAircraftmodel());
				// The layover is read from the next segment's turntime, so this guard keeps
				// position+1 in range. The last row's transfer texts are left unset, but its block
				// is already hidden.
				if(position<airLineDetailsBeans.size()-1){
					holder.setText(R.id.zhuan_place, t.getEndcity());
					holder.setText(R.id.stop_time, "停留"+airLineDetailsBeans.get(position+1).getTurntime());
				}
			}
		});
	
	}
}
