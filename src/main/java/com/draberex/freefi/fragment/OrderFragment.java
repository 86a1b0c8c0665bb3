/*
 * Shows the signed-in user's orders as a paged list that can be pulled to refresh, filtered by the
 * order type chosen when the fragment is built. onCreateView builds the views, and refData sets
 * the title and back button and asks loadData for page one. The same fetch runs again when the
 * fragment is shown or pulled from the top. loadData either replaces the shared data list (first
 * page) or appends to it and bumps start (later pages), then rebuilds the adapter. Each row can
 * open the order details, open payment, or delete the order through delete, which removes that row
 * from data and refreshes the adapter.
 */
package com.draberex.freefi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.activity.BaseActivity;
import com.draberex.freefi.activity.OrderConfirmActivity;
import com.draberex.freefi.activity.OrderDetailsActivity;
import com.draberex.freefi.activity.ReservationRecordActivity;
import com.draberex.freefi.bean.HomeAirlineBean;
import com.draberex.freefi.bean.OrderBean;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OrderFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Filter chosen at construction; refData handles 0 to 4, and any other value loads nothing.
	 */
	private int otype=0;
	private boolean mTag;
	/**
	 * Number of the last page loaded, counted from 1; a footer pull asks for page start + 1.
	 */
	private int start=1;
	private ImageView back;
	private MyCommonAdapter<OrderBean> adapter;
	/**
	 * Backing list for the adapter; a first-page load replaces it, while later pages and deletions
	 * change it in place.
	 */
	private List<OrderBean> data=new ArrayList<OrderBean>();
	private TextView title;
	private ListView listView;
	private LinearLayout layout;
	private TextView no_tip;
	private SP sp;
	public OrderFragment(int otype) {
		super();
		this.otype = otype;
	}
	PullToRefreshView freshView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// sp must exist before initView, because initView ends in refData, whose request URL reads
		// the user id from sp.
		View view = inflater.inflate(R.layout.fragment_order, null);
		sp= new SP(getActivity());
		initView(view);
		return view;
	}

	/**
	 * Uses back, which initView assigns, so it only works after onCreateView; the argument is not
	 * read.
	 */
	public void setData(int ordertype) {
		back.setVisibility(View.VISIBLE);
		
	}

	private void initView(View view) {
		freshView = (PullToRefreshView) view.findViewById(R.id.ref_layout);
		freshView.setOnHeaderRefreshListener(this);
		freshView.setOnFooterRefreshListener(this);
		layout=(LinearLayout) view.findViewById(R.id.o_tip_layout);
		title = (TextView) view.findViewById(R.id.titlebar_title);
		TextView tishi = (TextView) view.findViewById(R.id.kong_tishi);
		SpannableString msp = new SpannableString(tishi.getText());
		// Colours characters 9 to 16 of the layout's hint text, so that text must be at least 17
		// characters long.
		msp.setSpan(new ForegroundColorSpan(Color.rgb(85,111,181)), 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tishi.setText(msp);
		tishi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				startActivity(new Intent(getActivity(),ReservationRecordActivity.class));
			}
		});
		no_tip=(TextView) view.findViewById(R.id.no_tip);
		back = (ImageView) view.findViewById(R.id.back);
		listView = (ListView) view.findViewById(R.id.order_list);
		// Title, back and list views are all found before this call, because refData writes to
		// them.
		refData();
	}

	private void refData(){
		switch (otype) {
		// Filter 0 requests server type 1, like filter 1, but hides the back button.
		case 0:
			title.setText("全部订单");
			back.setVisibility(View.GONE);
			loadData(true, 1,1);
			break;
		case 1:
			title.setText("全部订单");
			back.setVisibility(View.VISIBLE);
			loadData(true, otype,1);
			break;
		case 2:
			title.setText("待支付");
			back.setVisibility(View.VISIBLE);
			loadData(true, otype,1);
			break;
		case 3:
			title.setText("未出行");
			back.setVisibility(View.VISIBLE);
			loadData(true, otype,1);
			break;
		case 4:
			title.setText("已完成");
			back.setVisibility(View.VISIBLE);
			loadData(true, otype,1);
			break;

		default:
			break;
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When hidden becomes false the fragment shows again, and the first page is fetched again
		// to show changes made on other screens.
		if(hidden){
		}else{
			//当它可见时执行的操作
			refData();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (otype == 0) {
		}
		mTag=true;
	}

	/**
	 * weizhi is a page number counted from 1, with 20 orders per page and a start offset counted
	 * from 1. Page 1 gives start=1 and page 2 gives start=21.
	 */
	private void loadData(final boolean first, int otype,int weizhi) {
		// With no network, nothing is sent; the user gets a toast and the footer spinner is
		// closed.
		if (HttpManager.isNetworkAvailable(getActivity())) {
			((BaseActivity) getActivity()).progressDialogShow(getResources()
					.getString(R.string.loading));
			String url;
			if(first){
				url=getResources().getString(R.string.IP)
						+ getResources().getString(R.string.ordersList_action)
						+"&start="+(weizhi * 20-19)
						+ "&limit=" + 20+"&otype="+otype+"&userid="+sp.getLogingMessage().get("uid");
			}else{
				// Loads the page after weizhi: with start at 1 it asks start=21, and after that
				// page arrives start is 2, so the next asks start=41.
				url=getResources().getString(R.string.IP)
						+ getResources().getString(R.string.ordersList_action)
						+"&start="+((weizhi + 1) * 20-19)
						+ "&limit=" + 20+"&otype="+otype+"&userid="+sp.getLogingMessage().get("uid");
			}

			MyStringRequest myStringRequest = new MyStringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// A screen left before the answer has no activity to show it in.
							if (getActivity() == null) return;
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Only a status of "1" updates the list; any other status shows a
								// server error toast and leaves data as it was.
								if ("1".equals(jsonObject.getString("status"))) {
									String jsonArray = jsonObject
											.getString("data");
									if(first){
										// A first-page reply resets paging, so a later footer pull
										// asks for page 2 again.
										start = 1;
										data = JSON.parseArray(jsonArray,
												OrderBean.class);
										// With no orders, o_tip_layout is shown instead of no_tip,
										// and the reverse when orders exist.
										if (data.size() == 0) {
											layout.setVisibility(View.VISIBLE);
											no_tip.setVisibility(View.GONE);
										}else{
											layout.setVisibility(View.GONE);
											no_tip.setVisibility(View.VISIBLE);
										}
									}else{
										// This parse only checks whether the page is empty; the
										// orders actually added are parsed again as OrderBean
										// below.
										List<HomeAirlineBean> data2 = JSON.parseArray(jsonArray,
												HomeAirlineBean.class);
										if(data2.size()==0){
											
											Toast.makeText(getActivity(),
													getResources().getString(R.string.load_finish),
													Toast.LENGTH_SHORT).show();
										}else{
											// start only advances when the page had rows, so
											// pulling after an empty page asks for the same offset
											// again.
											start++;
											data.addAll(JSON.parseArray(jsonArray, OrderBean.class));
										}
									}
									// A new adapter is built around data on every successful
									// reply, both first and later pages.
									adapter=new MyCommonAdapter<OrderBean>(
											getActivity(), data,
											R.layout.order_list_item) {
										@Override
										public void convert(ViewHolder holder,
												final OrderBean t,final int position) {
											final TextView time=holder.getView(R.id.ordet_time);
											TextView state1 = (TextView) holder
													.getView(R.id.order_state1);
											TextView price = (TextView) holder
													.getView(R.id.order_price);
											final ImageView goPay=holder.getView(R.id.go_pay);
											// Each listener captures the row's bean and position
											// as they were when the row was bound.
											holder.getView(R.id.order_details)
													.setOnClickListener(
															new View.OnClickListener() {
			
																@Override
																public void onClick(
																		View arg0) {
																	Intent intent = new Intent(
																			getActivity(),
																			OrderDetailsActivity.class);
																	intent.putExtra(
																			"orderid",
																			t.getOrderid());
																	intent.putExtra("orderstatus", t.getOtype());
																	intent.putExtra("ordertype", t.getOrdertype());
																	getActivity()
																			.startActivity(
																					intent);
																}
															});
											holder.getView(R.id.delet_order)
													.setOnClickListener(
															new View.OnClickListener() {
			
																@Override
																public void onClick(
																		View arg0) {
																	SiHeUtil delete=new SiHeUtil() {
																		@Override
																		protected void doSure() {
																			
																			// Runs only after the user confirms the dialog.
																			OrderFragment.this.delete(position,t);
																		}
																	};
																	delete.showeHebingDialog(getActivity(), "删除", "确定删除吗？");
																}
															});
											goPay.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View arg0) {
													
													Intent intent = new Intent(
															getActivity(),
															OrderConfirmActivity.class);
													intent.putExtra(
															"orderid",
															t.getOrderid());
													intent.putExtra("ordertype", t.getOrdertype());
													getActivity()
															.startActivity(
																	intent);
												}
											});
											// Order type "1" is one-way and shows depart and
											// arrive times; any other value is shown as a round
											// trip with outbound and return date ranges.
											if("1".equals(t.getOrdertype())){
												holder.setText(R.id.ordet_date, "起飞时间："+t.getBdate());
												holder.setText(R.id.city, t.getBcity()+"——"+t.getEcity()+"（"+"单程"+"）");
												time.setText("到达时间："+t.getEdate());
											}else{
												holder.setText(R.id.city, t.getBcity()+"——"+t.getEcity()+"（"+"往返"+"）");
												holder.setText(R.id.ordet_date, "去："+t.getBdate()+" 至 "+t.getEdate());
												time.setText("返："+t.getTbdate()+" 至 "+t.getTedate());
											}
											price.setText("￥ "+t.getTotalprice());
											// getOtype must be a numeric string. State 0 is the
											// only state that shows the pay button; states 1 to 6
											// hide it.
											switch (Integer.parseInt(t.getOtype())) {
											case 0:
												state1.setText("已确认，待支付");
												goPay.setVisibility(View.VISIBLE);
												break;
											case 1:
												state1.setText("支付完成，未出票");
												goPay.setVisibility(View.GONE);
												break;
											case 2:
												state1.setText("退款申请中...");
												goPay.setVisibility(View.GONE);
												break;
											case 3:
												state1.setText("退款成功");
												goPay.setVisibility(View.GONE);
												break;
											case 4:
												state1.setText("改期申请中...");
												goPay.setVisibility(View.GONE);
												break;
											case 5:
												state1.setText("支付完成，已出票");
												goPay.setVisibility(View.GONE);
												break;
											case 6:
												state1.setText("已失效，支付超时");
												goPay.setVisibility(View.GONE);
												break;
											default:
												break;
											}
										}
									};
									listView.setAdapter(adapter);
								} else {
									Toast.makeText(getActivity(),
											getResources().getString(R.string.server_err),
											Toast.LENGTH_SHORT).show();
								}
						
							} catch (JSONException e) {
								if(!TextUtils.isEmpty(sp.getLogingMessage().get("uid"))){
									Toast.makeText(getActivity(),
											getResources().getString(R.string.parse_err),
											Toast.LENGTH_SHORT).show();
								}
								e.printStackTrace();
							}
							// Runs for both success and parse failure, so the footer spinner and
							// progress dialog always close while the screen is open.
							freshView.onFooterRefreshComplete();
							((BaseActivity) getActivity())
									.progressDialogDismiss();
						}
					}, new Response.ErrorListener() {
		
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Like the success path, it returns early once the fragment is
							// detached, before any view or resource is touched.
							if (getActivity() == null) return;
							// With no saved user id, the error toast is not shown, but the dialog
							// and footer still close.
							if(!TextUtils.isEmpty(sp.getLogingMessage().get("uid"))){
								Toast.makeText(getActivity(),
										getResources().getString(R.string.server_err),
										Toast.LENGTH_SHORT).show();
							}
							((BaseActivity) getActivity()).progressDialogDismiss();
							freshView.onFooterRefreshComplete();
						}
					});
			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.intnet_err),
					Toast.LENGTH_SHORT).show();
			freshView.onFooterRefreshComplete();
		}
	}

	/**
	 * position indexes data as it was when the row was bound; on status "1" that entry is removed
	 * and the empty-hint views are switched the same way loadData does.
	 */
	private void delete(final int position,OrderBean t) {
		HttpManager httpManager = new HttpManager() {
			
			@Override
			protected void setViewData(JSONObject jsonObject) {
				try {
					if ("1".equals(jsonObject.getString("status"))) {
						data.remove(position);
						if (data.size() == 0) {
							layout.setVisibility(View.VISIBLE);
							no_tip.setVisibility(View.GONE);
						}else{
							layout.setVisibility(View.GONE);
							no_tip.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
					// The server's message is shown for both success and failure, as long as the
					// reply parsed.
					Toast.makeText(getActivity(),
							jsonObject.getString("message"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(getActivity(),"返回数据异常",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
		httpManager.commonHttpGet(getResources().getString(R.string.IP)
				+ getResources().getString(R.string.delOrder_action)
				+ "&userid=" +sp.getLogingMessage().get("uid")+"&orderid="+t.getOrderid(),
				getActivity(), "正在删除中，请稍后...");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(otype==0){
			loadData(true, 1,1);
		}else{
			loadData(true, otype,1);
		}
		// Called right after the request is queued, so the header spinner closes before the reply
		// arrives.
		freshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the page after start, using server type 1 for filter 0 as refData does.
		if(otype==0){
			loadData(false, 1,start);
		}else{
			loadData(false, otype,start);
		}
		// Closes the footer at once; the reply handlers close it again when they run.
		freshView.onFooterRefreshComplete();
	}

}
