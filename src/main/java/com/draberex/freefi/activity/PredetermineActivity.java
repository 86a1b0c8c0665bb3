/*
 * Runs the flight booking form. The user picks departure and destination cities through
 * CityListActivity, one-way or round trip, dates from a PopCalendar popup or a month/day grid, and
 * passenger counts. Picked cities come back through onActivityResult into bc/bid/bgid and
 * ec/eid/egid. The field ztai records which date label ("1" departure, "2" return) the next
 * calendar or grid confirmation writes into. The booking button checks login, countries and date
 * order, then sends a GET; status "1" opens ReservationsActivity and status "2" opens
 * YiPiPeiActivity with the returned id and dates.
 */
package com.draberex.freefi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.draberex.freefi.MyActivityManager;
import com.draberex.freefi.R;
import com.draberex.freefi.bean.CustomDate;
import com.draberex.freefi.util.DateUtil;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.SP;
import com.draberex.freefi.util.SiHeUtil;
import com.draberex.freefi.view.CalendarCard.OnCellClickListener;
import com.draberex.freefi.view.PopCalendar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat built without a locale in the month grid
 * handler.
 */
@SuppressLint("SimpleDateFormat")
public class PredetermineActivity extends BaseActivity implements
		OnClickListener {

	private Button bt1, bt2, bt3;// 单程，往返，预定
	private GridView month, days;
	private ImageView iv2, iv3, iv4;
	private TextView adult, child, destination, Becity, Becitytime,
			destinationtime;
	private Button ok;
	private ImageView jia_1, jia_2, jian_1, jian_2;
	private LinearLayout ll_Popup;

	/**
	 * Written by the calendar's clickDate callback; the calendar's confirm listener copies it into
	 * a date label only when it is non-empty.
	 */
	private String date;// 获得的时间
	/**
	 * Set to "1" by a click on the departure date label and to "2" by the return date label,
	 * always before the calendar is shown.
	 */
	private String ztai;// 标识状态
	private String bc = "北京(北京)";// 出发城市默认是北京
	private String ec = "纽约(纽约)";// 目的地默认是纽约
	private String bid = "BJS";// 出发城市对应的id（返回值）
	private String eid = "NYC";// 目的地对应的id（返回值）
	/**
	 * The booking button compares this with egid and refuses when they are equal, so the two
	 * default countries must differ.
	 */
	private String bgid = "ch";// 始发国家ID
	private String egid = "usa";// 目的国家ID
	/**
	 * day and month_ together make the grid date: month_ is "yyyy-MM" from the month grid and day
	 * is two digits from the day grid.
	 */
	private String day;
	private String month_;
	/**
	 * Number is the adult count and Number1 the child count, mirrored into the adult and child
	 * labels.
	 */
	private int Number = 0;
	private int Number1 = 0;

	/**
	 * Today's date as text: the first value of both date labels, and split in initPopu to get the
	 * calendar's starting year and month.
	 */
	private String mo_time;
	private int dType = 1;// 行程类型：1单程，2往返

	private PopCalendar mCalendar;
	/**
	 * Read again on every onResume, so a login finished in LoginActivity is seen as soon as this
	 * screen returns.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_predetermine);

		initTitleView("机票预定");

		// Views must be found before the listeners are attached; setlisten also calls initPopu,
		// which splits mo_time, and getview1 sets mo_time first.
		getview1();
		getview2();
		setlisten();
		setlisten2();

		MyActivityManager.getInstance().addActivity("PredetermineActivity",
				this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SP sp = new SP(this);
		uid = sp.getLogingMessage().get("uid");

	}

	private void getview2() {
		days = (GridView) findViewById(R.id.gv_1);
		month = (GridView) findViewById(R.id.gv_2);
		adult = (TextView) findViewById(R.id.tv_1);
		child = (TextView) findViewById(R.id.tv_2);
		jia_1 = (ImageView) findViewById(R.id.iv_1);
		jia_2 = (ImageView) findViewById(R.id.iv_3);
		jian_1 = (ImageView) findViewById(R.id.iv_2);
		jian_2 = (ImageView) findViewById(R.id.iv_4);// 选择人数及相关控件
		ok = (Button) findViewById(R.id.bt_1);// 日历，人数的确定按钮

	}

	@Override
	public void onClick(View v) {
		// Only the two city labels use this listener; request codes 1 and 2 tell onActivityResult
		// which city to replace.
		switch (v.getId()) {
		case R.id.tv1:// 选择出发城市
			Intent intent1 = new Intent(this, CityListActivity.class);
			startActivityForResult(intent1, 1);
			break;

		case R.id.tv2:// 选择目的地
			Intent intent2 = new Intent(this, CityListActivity.class);
			startActivityForResult(intent2, 2);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled city pick keeps the previous city and ids.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 1:// 起飞城市选择成功后的回调
				// The picker returns name, code and country id. The code goes into the request,
				// the name into the label and the request, and the country id into the
				// same-country check.
				bc = data.getStringExtra("cname");
				bid = data.getStringExtra("cid");
				bgid = data.getStringExtra("gid");
				Becity.setText(bc);
				break;
			case 2:// 目的地城市选择成功后的回调
				ec = data.getStringExtra("cname");
				eid = data.getStringExtra("cid");
				egid = data.getStringExtra("gid");
				destination.setText(ec);
				break;
			}
	}

	/** 获得第一界面的控件 */
	private void getview1() {

		ll_Popup = (LinearLayout) findViewById(R.id.ll_gridview);

		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		bt1 = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		bt3 = (Button) findViewById(R.id.bt3);
		Becity = (TextView) findViewById(R.id.tv1);
		destination = (TextView) findViewById(R.id.tv2);

		Becity.setText(bc);
		destination.setText(ec);

		Becity.setOnClickListener(this);
		destination.setOnClickListener(this);

		Becitytime = (TextView) findViewById(R.id.tv3);
		destinationtime = (TextView) findViewById(R.id.tv4);

		// mo_time must hold at least year and month separated by "-", because initPopu parses its
		// first two parts as integers.
		mo_time = SiHeUtil.dateToString(new Date());
		Becitytime.setText(mo_time);
		destinationtime.setText(mo_time);
	}

	/** 预定、人数及日期选择事件 */
	private void setlisten2() {

		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order: login, then different countries, then for round trips
				// (dType 2) that the return date parsed by SiHeUtil.stringToDate is not earlier
				// than the departure date. Equal dates pass.
				if (TextUtils.isEmpty(uid)) {
					startActivity(new Intent(PredetermineActivity.this,
							LoginActivity.class));
				} else if (bgid.equals(egid)) {
					Toast.makeText(PredetermineActivity.this, "请选择不同于起始地国家的目的地",
							Toast.LENGTH_SHORT).show();
				}

				else if (dType == 2
						&& SiHeUtil.stringToDate(
								destinationtime.getText().toString()).getTime() < SiHeUtil
								.stringToDate(Becitytime.getText().toString())
								.getTime()) {
					Toast.makeText(PredetermineActivity.this, "返程日期不能小于启程日期",
							Toast.LENGTH_SHORT).show();
				} else {
					// setViewData receives the parsed server reply for the GET sent below.
					HttpManager httpManager = new HttpManager() {

						@Override
						protected void setViewData(JSONObject jsonObject) {
							String status = null;
							String message = null;
							try {
								status = jsonObject.getString("status");
								message = jsonObject.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The message toast below is shown for every status, including after
							// one of the pages is opened.
							if ("1".equals(status)) {
								startActivity(new Intent(
										PredetermineActivity.this,
										ReservationsActivity.class));
							} else if ("2".equals(status)) {
								JSONObject jsonObject2 = null;
								try {
									jsonObject2 = jsonObject
											.getJSONObject("data");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(
										PredetermineActivity.this,
										YiPiPeiActivity.class);
								intent.putExtra("did",
										jsonObject2.optString("id"));
								// The departure date always goes along; the return date goes only
								// when the server reports dtype "2".
								intent.putExtra("m_date", Becitytime.getText());
								if ("2".equals(jsonObject2.optString("dtype"))) {
									intent.putExtra("m_fan",
											destinationtime.getText());
								}
								mCalendar.destroy();
								startActivity(intent);
							}
							Toast.makeText(PredetermineActivity.this, message,
									Toast.LENGTH_SHORT).show();

						}
					};
					// City names are URL-encoded as UTF-8 because they hold non-ASCII text. Codes,
					// dates and uid are appended as they are. UTF-8 is always supported, so the
					// catch does not run in practice.
					String zhbc = null;
					String zhec = null;
					try {
						zhbc = URLEncoder.encode(bc, "utf-8");
						zhec = URLEncoder.encode(ec, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// edate is sent for one-way trips too, holding the label's last value; dtype
					// lets the server tell the two kinds apart.
					httpManager.commonHttpGet(
							getResources().getString(R.string.IP)
									+ getResources().getString(
											R.string.ydticket_action)
									+ "&bcode=" + bid + "&ecode=" + eid
									+ "&bdate=" + Becitytime.getText()
									+ "&edate=" + destinationtime.getText()
									+ "&userid=" + uid + "&bname=" + zhbc
									+ "&ename=" + zhec + "&dtype=" + dType,
							PredetermineActivity.this, "预定中...");
				}
			}
		});
		// The plus buttons raise their counts with no upper bound.
		jia_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Number++;
				adult.setText(String.valueOf(Number));
			}
		});

		jia_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Number1++;
				child.setText(String.valueOf(Number1));
			}
		});

		jian_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The minus buttons check the label text rather than the counter, so a count that
				// shows "0" is not lowered further.
				if (!adult.getText().toString().equals("0")) {
					Number--;
					adult.setText(String.valueOf(Number));
				}
			}
		});

		jian_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!child.getText().toString().equals("0")) {
					Number1--;
					child.setText(String.valueOf(Number1));
				}
			}
		});

		// Hides the grid panel and writes the grid's month and day into whichever label ztai
		// names.
		ok.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				ll_Popup.setVisibility(View.GONE);
				// Writes the grid choice as "yyyy-MM-dd", e.g. "2024-05-12", the form that the
				// calendar writes and that booking parses with SiHeUtil.stringToDate.
				if (ztai.equals("1")) {
					Becitytime.setText(month_ + "-" + day);
				}
				if (ztai.equals("2")) {
					destinationtime.setText(month_ + "-" + day);
				}
			}
		});

		// Pads the day to two digits: position 8 gives "09" and position 9 gives "10".
		days.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Grid positions start at 0, so position 0 gives day "01".
				day = (arg2 < 9 ? "0" : "") + (arg2 + 1);
			}
		});
		month.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				try {
					DateUtil du = new DateUtil();
					// Current month plus the clicked offset. Past 12 it wraps into the next year,
					// e.g. 11 + 3 = 14 becomes 2.
					int i = Integer.valueOf(du.getNowDate5());
					i = i + arg2;
					int nextYear = 0;

					if (i > 12) {
						i = i - 12;// 月份
						nextYear = 1;
					}

					// The month is not zero-padded, so a text such as year plus "-2" still parses
					// with the "yyyy-MM" pattern to the first day of that month.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					DateUtil ds = new DateUtil();
					// The year is raised by one only when the month wrapped past 12.
					String rili = String.valueOf(Integer.valueOf(ds.getNowDate6()) + nextYear);

					String str = rili + "-" + i;
					Date date = sdf.parse(str);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// The number of days in the chosen month: 31 for January, 28 or 29 for
					// February depending on the year.
					int maxDate = cal.getActualMaximum(Calendar.DATE);
					String[] day__ = new String[maxDate + 1];
					String[] date1_ = new String[maxDate];
					for (int j = 1; j <= maxDate; j++) {
						date1_[j - 1] = String.valueOf(j);
					}
					month_ = sdf.format(date);// 选择的月份, e.g. "2024-02"

					// The day grid is refilled with the labels "1" to maxDate, so a day position
					// maps straight to the day number used above.
					List<String> date_ = Arrays.asList(date1_);
					List<String> day_ = new ArrayList<String>(date_);

					days.setAdapter(new ArrayAdapter<String>(
							PredetermineActivity.this,
							R.layout.gridview_item1, day_));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				month.getAnimation();
				// Marks the clicked month cell with rqi1 and gives every other cell rqi2.
				for (int i = 0; i < arg0.getCount(); i++) {

					View view = arg0.getChildAt(i);

					if (arg2 == i) {
						arg1.setBackgroundResource(R.drawable.rqi1);

					} else {
						view.setBackgroundResource(R.drawable.rqi2);
					}

				}

			}
		});

	}

	/** 设置关于选择起飞、到达具体行程时间 */
	private void setlisten() {

		// Both date labels set ztai, then show the popup, creating it first when
		// PopCalendar.instance is null.
		destinationtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ztai = "2";
				if (PopCalendar.instance != null) {
					PopCalendar.show();
				} else {
					initPopu();
					PopCalendar.show();
				}
			}

		});
		// Builds the calendar once during setup, so the first click on either date label finds an
		// instance ready.
		initPopu();
		Becitytime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ztai = "1";

				if (PopCalendar.instance != null) {
					PopCalendar.show();
				} else {
					initPopu();
					PopCalendar.show();
				}
			}
		});

		// One-way hides the return date and iv3/iv4; round trip (bt2) shows them again. dType
		// records the choice for the check and the request.
		bt1.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				iv2.setVisibility(View.VISIBLE);
				iv3.setVisibility(View.GONE);
				iv4.setVisibility(View.GONE);
				destination.setVisibility(View.VISIBLE);
				destinationtime.setVisibility(View.GONE);
				dType = 1;// 设置单程
			}
		});
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iv2.setVisibility(View.VISIBLE);
				iv3.setVisibility(View.VISIBLE);
				iv4.setVisibility(View.VISIBLE);
				destination.setVisibility(View.VISIBLE);
				destinationtime.setVisibility(View.VISIBLE);
				dType = 2;
			}
		});

	}

	/**
	 * Opens the calendar on the year and month in mo_time. clickDate only stores the picked day;
	 * the confirm listener writes it into the label named by ztai and does nothing if no day was
	 * picked.
	 */
	private void initPopu() {

		String[] tml = mo_time.split("-");

		mCalendar = PopCalendar.getInstance(PredetermineActivity.this,
				findViewById(R.id.co_layout), Gravity.BOTTOM,
				new OnCellClickListener() {
					@Override
					public void clickDate(CustomDate date) {
						PredetermineActivity.this.date = date.toString();
					}

					@Override
					public void changeDate(CustomDate date) {

					}
				}, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!TextUtils.isEmpty(date)) {
							if (ztai.equals("1")) {
								Becitytime.setText(date);
							}
							if (ztai.equals("2")) {
								destinationtime.setText(date);
							}
						}

					}
				}, new OnDismissListener() {

					@Override
					public void onDismiss() {

					}
				}, Integer.parseInt(tml[0]), Integer.parseInt(tml[1]));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the calendar popup together with the activity.
		mCalendar.destroy();
	}
}
