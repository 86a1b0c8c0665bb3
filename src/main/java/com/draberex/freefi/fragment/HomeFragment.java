/*
 * Drives the home tab, which holds an image carousel at the top and a paged list of hot-selling
 * routes below, inside a pull-to-refresh scroll view. initView wires the buttons, asks the server
 * for the carousel images (initViewPager then builds the pages) and loads the first list page
 * through getData. Pulling the header reloads page 1. Pulling the footer raises the shared page
 * counter start and appends the next page; every failed append lowers start again, so the same
 * page is asked for next time. The login uid is read in onResume and used by the
 * reservation-record button.
 */
package com.draberex.freefi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.activity.AbroadStudyActivity;
import com.draberex.freefi.activity.BaseActivity;
import com.draberex.freefi.activity.CityListActivity;
import com.draberex.freefi.activity.LoginActivity;
import com.draberex.freefi.activity.LunBoActivity;
import com.draberex.freefi.activity.PredetermineActivity;
import com.draberex.freefi.activity.ReservationRecordActivity;
import com.draberex.freefi.activity.TravelConfirmActivity;
import com.draberex.freefi.bean.HomeAirlineBean;
import com.draberex.freefi.bean.ImageBean;
import com.draberex.freefi.util.BitmapCache;
import com.draberex.freefi.util.DateUtil;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyCommonAdapter;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.util.ViewHolder;
import com.draberex.freefi.view.AbOnItemClickListener;
import com.draberex.freefi.view.AbSlidingPlayView;
import com.draberex.freefi.view.NoScrollListView;
import com.draberex.freefi.view.ProgressBarCircularIndeterminate;
import com.draberex.freefi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于展示首页轮播图和首页热卖广告位
 */
public class HomeFragment extends Fragment implements android.view.View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Carousel view. initViewPager fills it from imageBeans and starts autoplay.
	 */
	private AbSlidingPlayView viewPager;
	/**
	 * Carousel pages. initViewPager makes this list anew on every call.
	 */
	private ArrayList<View> allListView;
	//首页热卖
	private List<HomeAirlineBean> gridData = new ArrayList<HomeAirlineBean>();
	private NoScrollListView listView;
	/**
	 * Number of the last list page asked for. It is raised before a footer load and lowered again
	 * when that load fails or comes back empty.
	 */
	private int start  = 1;//首页热卖页码数
	private int limit = 20;//首页热卖每页条目
	PullToRefreshView freshView;
	private ScrollView scroll_view;
	/**
	 * Used only to post the scroll to the top after the tab is shown again.
	 */
	private Handler handler = new Handler();
	/**
	 * Set in onResume from stored login data. An empty or null value sends the record button to
	 * the login screen.
	 */
	private String uid;

	private BitmapCache bitmapCache;// 自造的图片内存缓存
	/**
	 * Loads carousel images for every NetworkImageView page, with its own BitmapCache.
	 */
	private ImageLoader imageLoader = new ImageLoader(MyApplication.getRequestQueue(), new BitmapCache());// 图片下载库
	
	//轮播图图标地址
	private List<ImageBean> imageBeans = new ArrayList<ImageBean>();
	
	private int[] resId = {R.drawable.test_lunbo,R.drawable.test_lunbo,
			R.drawable.test_lunbo,R.drawable.test_lunbo};
	
	private ProgressBarCircularIndeterminate mprogressbar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		initView(view);
		return view;
	}

	/**
	 * Must run after inflation. Both network loads start here, so the carousel and the list
	 * requests are in flight at the same time.
	 */
	private void initView(View view) {
		bitmapCache = new BitmapCache();
		MyApplication.getRequestQueue();
		freshView = (PullToRefreshView) view.findViewById(R.id.ref_layout);
		freshView.setOnHeaderRefreshListener(this);
		freshView.setOnFooterRefreshListener(this);
		view.findViewById(R.id.abroad_study).setOnClickListener(this);
		view.findViewById(R.id.search_destination).setOnClickListener(this);
		view.findViewById(R.id.hot_air).setOnClickListener(this);
		view.findViewById(R.id.jipiao_yuding).setOnClickListener(this);
		view.findViewById(R.id.yuding_jilu).setOnClickListener(this);
		viewPager = (AbSlidingPlayView) view.findViewById(R.id.viewPager_menu);
		// 请求焦点
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
		listView = (NoScrollListView) view.findViewById(R.id.home_gridview);
		// 设置播放方式
		viewPager.setPlayType(1);
		// 设置播放间隔时间
		viewPager.setSleepTime(3000);
		
		// initViewPager runs on every outcome while the screen is open: success, other status, parse
		// error, request error or no network. The carousel is therefore always built. If nothing is
		// parsed, imageBeans keeps its earlier value, which is an empty list on first load.
		if (HttpManager.isNetworkAvailable(getActivity())) {
			MyStringRequest request = new MyStringRequest(getResources().getString(R.string.IP) 
						+ getResources().getString(R.string.indexImage_action),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A screen left before the answer has no activity to show it in.
						if (getActivity() == null) return;
						try {
							JSONObject jsonObject = new JSONObject(response);
							if ("1".equals(jsonObject.getString("status"))) {
								imageBeans = JSON.parseArray(jsonObject.getString("data"), ImageBean.class);
							} 
							initViewPager();
						} catch (JSONException e) {
							initViewPager();
							e.printStackTrace();
						}
					} 
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (getActivity() == null) return;
						initViewPager();
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
					}
				}); 
			MyApplication.getRequestQueue().add(request);
			
		} else {
			initViewPager();
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intnet_err), Toast.LENGTH_SHORT).show();
		}
		
		// First page with replace mode. The page counter start is already 1 from its field value.
		getData(true, 1);
		//首页热卖点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, which matches gridData because the adapter is built
				// over that same list. The date passed is the current one.
				Intent intent = new Intent(getActivity(), TravelConfirmActivity.class);
				intent.putExtra("lineid", gridData.get(arg2).getLineid());
				intent.putExtra("m_date", DateUtil.getNowDate3());
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds one page per imageBean, each showing the default image while it loads or if it fails.
	 * An empty imageBeans gives no pages.
	 */
	private void initViewPager() {
		if (allListView != null)
		{
			allListView.clear();
			allListView = null;
		}
		allListView = new ArrayList<View>();
		
		for (int i = 0; i < imageBeans.size(); i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.pic_item, null);
			NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.pic_item) ;
			imageView.setDefaultImageResId(R.drawable.default_image);
			imageView.setErrorImageResId(R.drawable.default_image);
			imageView.setImageUrl(imageBeans.get(i).getFile_path(), imageLoader);
			allListView.add(view);
		}
		viewPager.addViews(allListView);
		viewPager.startPlay();
		// A click uses the page position as an index into imageBeans. The image comes from
		// file_path, and img_url is what opens in LunBoActivity.
		viewPager.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				Intent intent = new Intent(getActivity(), LunBoActivity.class);
				intent.putExtra("url", imageBeans.get(position).getImg_url());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * first=true replaces gridData and first=false appends to it; weizhi is the page number. The
	 * offset is weizhi*20-19, so page 1 asks for items from 1 and page 3 for items from 41, each
	 * with limit=20.
	 */
	private void getData(final boolean first, int weizhi) {
		if (HttpManager.isNetworkAvailable(getActivity())) {
			((BaseActivity) getActivity()).progressDialogShow(getActivity().getResources().getString(R.string.loading));
			String url = getActivity().getResources().getString(R.string.IP)
						+ getActivity().getResources().getString(R.string.shop_action)
						+ "&start=" + (weizhi * 20 - 19) + "&limit=" + limit;
			MyStringRequest myStringRequest = new MyStringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					if (getActivity() == null) return;
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						if ("1".equals(jsonObject.getString("status"))) {
							String jsonArray = jsonObject.getString("data");
							if (first) {
								gridData = JSON.parseArray(jsonArray, HomeAirlineBean.class);
							} else {
								List<HomeAirlineBean> data1 = JSON.parseArray(jsonArray, HomeAirlineBean.class);
								// An empty page means the end of the list. start is stepped back
								// so a later footer pull asks for the same page again, and the
								// list is left as it was.
								if (data1.size() == 0) {
									if (!first) {
										start--;
									}
									Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.load_finish), Toast.LENGTH_SHORT).show();
								} else {
									gridData.addAll(JSON.parseArray(jsonArray, HomeAirlineBean.class));
								}
							}
							// The adapter is rebuilt over gridData on every successful answer, for
							// both a reload and an append.
							listView.setAdapter(new MyCommonAdapter<HomeAirlineBean>(getActivity(), gridData, R.layout.home_airline_item) {
								@Override
								public void convert(ViewHolder holder, HomeAirlineBean t, int position) {
									holder.setText(R.id.starting, t.getBcity());
									holder.setText(R.id.air_company, t.getCompany());
									holder.setText(R.id.destination, t.getEcity());
									holder.setText(R.id.h_price, "￥" + t.getPrice());
									// The time column always shows today's month, date and
									// weekday, not a value from the route.
									Date date = new Date();
									holder.setText(R.id.h_time, SiHeUtil.monthDateToString(date) + " " + SiHeUtil.getWeekOfDate(date) );
									holder.setText(R.id.how_much, t.getNums() + "人想去");
								}
							});
						} else {
							// A status other than "1" is treated as a failure. In append mode it
							// undoes the counter raise made in onFooterRefresh.
							if (!first) {
								start--;
							}
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						((BaseActivity)getActivity()).progressDialogDismiss();
						if (!first) {
							start--;
						}
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.parse_err), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					((BaseActivity)getActivity()).progressDialogDismiss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.server_err), Toast.LENGTH_SHORT).show();
					((BaseActivity)getActivity()).progressDialogDismiss();
					// A request error also undoes the counter raise, so that page is retried on
					// the next footer pull.
					if (!first) {
						start--;
					}
				}
			});
			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			// With no network the counter is stepped back at once, and no dialog was shown.
			if (!first) {
				start--;
			}
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intnet_err), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.yuding_jilu:
			// uid is the value read at the last onResume, so a login made elsewhere counts once
			// this tab resumes.
			if (TextUtils.isEmpty(uid)) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), ReservationRecordActivity.class));
			}
			break;
		case R.id.jipiao_yuding:
			//跳转到预订
			startActivity(new Intent(getActivity(), PredetermineActivity.class));
			break;
		case R.id.search_destination:
			Intent intent = new Intent(getActivity(), CityListActivity.class);
			// The extra tells CityListActivity to open in search mode.
			intent.putExtra("search", true);
			startActivity(intent);
			break;
		case R.id.hot_air:
			// Opens a fixed web page in the same activity the carousel uses for its links.
			intent = new Intent(getActivity(), LunBoActivity.class);
			intent.putExtra("url", "http://www.travel-offers.example/hudietrave//specialOfferwechatAction.wechat?action=specialOfferIndex");
			startActivity(intent);
			break;
		case R.id.abroad_study:
			startActivity(new Intent(getActivity(), AbroadStudyActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: with start at 1, the pull makes it 2 and asks for items from 21. The completion
		// call runs at once, while the request is still in flight.
		start++;
		getData(false, start);
		freshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the counter so the next footer pull asks for page 2 again.
		start = 1;
		getData(true, 1);
		freshView.onHeaderRefreshComplete();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so a login finished in LoginActivity is picked up when the user
		// returns here.
		uid = new SP(getActivity()).getLogingMessage().get("uid");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {//如果显示
			// Posted to the handler instead of run at once, so the scroll happens after the
			// current show step has finished.
			handler.post(new Runnable() {
				@Override
				public void run() {
					scroll_view.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}
}
