/*
 * Shows a month calendar in a popup and, in its fare variant, loads the fare and seat count for a
 * tapped date. One popup lives in the static instance, and its pager, adapter, views and fare
 * results are static too, so each getInstance build rewires them for the popup it creates. A
 * caller gets a popup from getInstance and then calls show(). Page changes on the three-card
 * ViewPager go through measureDirection and then updateCalendarView, which tells the card for that
 * page to slide. getData writes each reply into the public static fare fields and the price
 * header.
 */
package com.draberex.freefi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;
import com.draberex.freefi.activity.BaseActivity;
import com.draberex.freefi.bean.CustomDate;
import com.draberex.freefi.util.HttpManager;
import com.draberex.freefi.util.MyStringRequest;
import com.draberex.freefi.util.SiHeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopCalendar extends PopupWindow {

	/**
	 * Holds the popup last built by either getInstance overload; show() displays it and destroy()
	 * clears it.
	 */
	public static PopCalendar instance;
	/**
	 * Direction of the last page change; updateCalendarView reads it once and then resets it to
	 * NO_SILDE.
	 */
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	private static TextView tv_t;
    private static TextView tv_p;
    private static TextView tnums;
    private Context context;
    private static TextView slide_time;
	/**
	 * Gravity passed to showAtLocation; it keeps its last value because getInstance changes it
	 * only when gravity is not -1.
	 */
	private static int GRAVITY_FOR_POP = Gravity.BOTTOM;
	public static int ADULT_COUNT = 0;
	public static int CHILD_COUNT = 0;
	/**
	 * Static, so the second constructor's this.parent writes the single anchor that show() uses
	 * for every popup.
	 */
	private static View parent;
	private static ViewPager mViewPager;
	/**
	 * Starts at 3 to match setCurrentItem(3) in setViewPager, so the first swipe's direction is
	 * measured against page 3. setViewPager and destroy() set it back to 3.
	 */
	private static int mCurrentIndex = 3;
	public static SildeDirection mDirection = SildeDirection.NO_SILDE;
	private static CalendarCard[] mShowViews;
	private static CalendarViewAdapter<CalendarCard> adapter;
	private static ImageView iv1, iv2, iv3, iv4, preImgBtn, nextImgBtn;
	private static Button but_sure;
	private static TimerTextView timerTextView;

	/**
	 * Filled from the data object of a getData reply. As public statics they keep the last reply's
	 * values until the next reply overwrites them, and with qftype 2 only seatnums, lineid and
	 * validendtime change.
	 */
	public static String fareid;
    public static String shipspace;
    public static String shipspacelevel;
    public static String totalprice;
    public static String tprice;
    public static String seatid;
    public static String fprice;
    /**
     * Starts at "0" and keeps its previous value when a reply's seatnums is the string null.
     */
    public static String seatnums="0";
    public static String lineid;
    /**
     * Status of the reply being parsed; the catch block reads it to tell a failure inside data
     * from one in the outer object.
     */
    private static String status;
    public static String validendtime;

	/**
	 * Builds a popup with no content view and leaves the static fields alone; both getInstance
	 * overloads use the other constructor.
	 */
	public PopCalendar(Context context){
		this.context=context;
	}
	public PopCalendar(View contentView, int width, int height,
			View parent) {
		super(contentView, width, height);
		this.parent = parent;
	}

	/**
	 * Fare variant. Unlike the date-picking overload it builds a new popup on every call,
	 * replacing instance and all static views. A tap on a date that is today or later fetches that
	 * date's fare through getData with id, type and qftype. Returns null when context or parent is
	 * null.
	 */
	public static synchronized PopCalendar getInstance(final Context context,
			View parent, int gravity, final CalendarCard.OnCellClickListener onClickdate,
			final View.OnClickListener onConfirm ,
			final PopupWindow.OnDismissListener onDismiss, final String id,final String m_date,int year,int month,final List<Date> haveSeat, final int type,
            final int qftype) {
		if (gravity != -1) {
			GRAVITY_FOR_POP = gravity;
		}
		if (context == null) {
			return null;
		}
		if (parent == null)
			return null;

			// The price header stays visible here; the other overload checks that visibility to
			// tell the two popups apart.
			View popupWindow_view = LayoutInflater.from(context)
					.inflate(R.layout.layout_calendar, null, false);
			timerTextView = (TimerTextView)popupWindow_view.findViewById(R.id.timer_text_view);

			mViewPager = (ViewPager) popupWindow_view
					.findViewById(R.id.activity_user_calendar_Viewpager);
			preImgBtn = (ImageView) popupWindow_view
					.findViewById(R.id.activity_user_calendar_PreMonthBtn);
			nextImgBtn = (ImageView) popupWindow_view
					.findViewById(R.id.activity_user_calendar_NextMonthBtn);
			slide_time = (TextView) popupWindow_view
					.findViewById(R.id.slide_time);
			tv_p = (TextView) popupWindow_view.findViewById(R.id.fprice);
			tv_t = (TextView) popupWindow_view.findViewById(R.id.tprice);
			tnums = (TextView) popupWindow_view.findViewById(R.id.tnums);
			TextView confirm = (TextView) popupWindow_view
					.findViewById(R.id.tv_confirm);
			but_sure = (Button) popupWindow_view.findViewById(R.id.sure_btn);
			int width = LayoutParams.MATCH_PARENT;
			int height = LayoutParams.WRAP_CONTENT;
			instance = new PopCalendar(
					popupWindow_view, width, height, parent);

			preImgBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moving the pager fires onPageSelected, so the arrow buttons slide the cards
					// the same way a swipe does.
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
					// 表示点击向前按钮
				}
			});

			nextImgBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);

				}
			});


		// Three cards serve every month; updateCalendarView picks one by page position modulo 3.
		CalendarCard[] views = new CalendarCard[3];

		for (int i = 0; i < 3; i++) {
			views[i] = new CalendarCard(context, new CalendarCard.OnCellClickListener() {

				@Override
				public void clickDate(CustomDate date) {
					// When no date listener was passed, nothing runs, not even the date check.
					if(onClickdate!=null){
						onClickdate.clickDate(date);
                        long time=System.currentTimeMillis();
                        // A date whose parsed time is not after now still passes when its string
                        // equals today's formatted date, so today stays selectable.
                        if (SiHeUtil.stringToDateM(date.toString()).getTime()>time||date.toString().equals(SiHeUtil.dateToString(new Date()))){
                            getData(context, id, date.toString(),type,qftype);
                        }else{
                            // Past date: the header shows the expired text and confirm stays
                            // disabled until a later tap loads a fare.
                            tv_p.setText("已过期");
                            tv_t.setText("");
                            tnums.setText("");
                            but_sure.setEnabled(false);
                            Toast.makeText(context, "所选日期不能小于当前日期",
                                    Toast.LENGTH_SHORT).show();
                        }

					}
				}

				@Override
				public void changeDate(CustomDate date) {
					slide_time.setText(date.year + "年" + date.month + "月");

				}

			},haveSeat,year,month,true);
		}

		adapter = new CalendarViewAdapter<CalendarCard>(views);

		// Needs mViewPager and adapter set just above; it also puts the pager back on page 3.
		setViewPager();

		instance
				.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		instance
				.setBackgroundDrawable(dw);

		// Confirm only forwards the click and leaves this popup open, while the date-picking popup
		// dismisses itself after forwarding.
		but_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onConfirm!=null){
                    onConfirm.onClick(v);
                }

			}
		});

		instance
				.setAnimationStyle(R.style.mypopwindow_anim_style);

		instance
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						if (onDismiss != null) {
							onDismiss.onDismiss();

						}
						System.out.println("popWindow消失");
					}
				});



		return instance;
	}

	/**
	 * Plain date-picking variant. It builds when instance is null or is the fare popup, so later
	 * calls return the existing date picker and ignore their arguments except gravity, until
	 * destroy() clears it. The price header is hidden and no seat dates are passed.
	 */
	public static synchronized PopCalendar getInstance(final Context context,
			View parent, int gravity, final CalendarCard.OnCellClickListener onClickdate,
					final View.OnClickListener onConfirm ,
					final PopupWindow.OnDismissListener onDismiss, int year,int month) {
			if (gravity != -1) {
				GRAVITY_FOR_POP = gravity;
			}
			if (context == null) {
				return null;
			}
			if (parent == null)
				return null;

			// Only the fare popup shows the price header.
			if (instance == null || instance.getContentView().findViewById(R.id.top_price).getVisibility() == View.VISIBLE) {
				View popupWindow_view = LayoutInflater.from(context)
						.inflate(R.layout.layout_calendar, null, false);
				popupWindow_view.findViewById(
						R.id.top_price).setVisibility(View.GONE);
				// Final locals, so the counter buttons write into this popup's own text views.
				final TextView tv_1 = (TextView) popupWindow_view
						.findViewById(R.id.tv_1);
				final TextView tv_2 = (TextView) popupWindow_view
				.findViewById(R.id.tv_2);
				iv1 = (ImageView) popupWindow_view.findViewById(R.id.iv_1);
				iv2 = (ImageView) popupWindow_view.findViewById(R.id.iv_2);
				iv3 = (ImageView) popupWindow_view.findViewById(R.id.iv_3);
				iv4 = (ImageView) popupWindow_view.findViewById(R.id.iv_4);
				// Adds one adult with no upper limit.
				iv1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// ADULT_COUNT and CHILD_COUNT are static, so the counts carry over
						// between popups. The minus buttons stop at 0.
						ADULT_COUNT++;
						tv_1.setText(ADULT_COUNT + "");
					}
				});
				iv2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ADULT_COUNT > 0) {
							ADULT_COUNT--;
							tv_1.setText(ADULT_COUNT + "");
						}

					}
				});
				iv3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CHILD_COUNT++;
						tv_2.setText(CHILD_COUNT + "");
					}
				});
				iv4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (CHILD_COUNT > 0) {
							CHILD_COUNT--;
							tv_2.setText(CHILD_COUNT + "");
						}

					}
				});
				mViewPager = (ViewPager) popupWindow_view
						.findViewById(R.id.activity_user_calendar_Viewpager);
				preImgBtn = (ImageView) popupWindow_view
						.findViewById(R.id.activity_user_calendar_PreMonthBtn);
				nextImgBtn = (ImageView) popupWindow_view
						.findViewById(R.id.activity_user_calendar_NextMonthBtn);
				slide_time = (TextView) popupWindow_view
						.findViewById(R.id.slide_time);
				TextView confirm = (TextView) popupWindow_view
						.findViewById(R.id.tv_confirm);
				// This local shadows the static but_sure; the static field that getData uses still
				// points at the button the fare overload last set.
				final Button but_sure = (Button) popupWindow_view.findViewById(R.id.sure_btn);
				int width = LayoutParams.MATCH_PARENT;
				int height = LayoutParams.WRAP_CONTENT;
				instance = new PopCalendar(
						popupWindow_view, width, height, parent);
				preImgBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
						// 表示点击向前按钮
					}
				});
				nextImgBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);

					}
				});

			Calendar calendar=Calendar.getInstance();

			CalendarCard[] views = new CalendarCard[3];
			for (int i = 0; i < 3; i++) {
				views[i] = new CalendarCard(context, new CalendarCard.OnCellClickListener() {

					@Override
					public void clickDate(CustomDate date) {
						if(onClickdate!=null){
							onClickdate.clickDate(date);
                            long time=System.currentTimeMillis();
                            // Same today-or-later test as the fare variant, but here it only
                            // enables or disables confirm and fetches nothing.
                            if (SiHeUtil.stringToDateM(date.toString()).getTime()>time||date.toString().equals(SiHeUtil.dateToString(new Date()))){
                                but_sure.setEnabled(true);
                            }else{
                                but_sure.setEnabled(false);
                                Toast.makeText(context, "所选日期不能小于当前日期",
                                        Toast.LENGTH_SHORT).show();
                            }

						}
					}

					@Override
					public void changeDate(CustomDate date) {
						slide_time.setText(date.year + "年" + date.month + "月");

					}

				},new ArrayList<Date>(),year,month,false);
			}
				adapter = new CalendarViewAdapter<CalendarCard>(
						views);
				setViewPager();
				instance
						.setFocusable(true);
				ColorDrawable dw = new ColorDrawable(Color.WHITE);
				instance
						.setBackgroundDrawable(dw);
				but_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(onConfirm!=null){
                            onConfirm.onClick(v);
                        }
						// Dismissing runs the dismiss listener set below, after the caller's
						// confirm listener has run.
						instance.dismiss();

					}
				});

				instance
						.setAnimationStyle(R.style.mypopwindow_anim_style);

				instance
						.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								if (onDismiss != null) {
									onDismiss.onDismiss();

								}
								System.out.println("popWindow消失");
							}
						});
			}
			return instance;
	}

	/**
	 * Does nothing while instance is null, that is before any getInstance build or after
	 * destroy().
	 */
	public static void show() {
		if (instance != null) {
			// Always anchors to the parent of the most recently built popup, at the gravity last
			// passed to getInstance.
			instance.showAtLocation(parent, GRAVITY_FOR_POP, 0, 0);

		}
	}

	/**
	 * Wires the static adapter into the static pager. Both getInstance overloads call it after
	 * building their three cards, so it always acts on the newest popup.
	 */
	private static void setViewPager() {
		mViewPager.setAdapter(adapter);
		// Opens on page 3, and the next swipe is measured from there.
		mViewPager.setCurrentItem(3);
		mCurrentIndex = 3;
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Direction must be measured first, because updateCalendarView reads mDirection
				// and then clears it.
				measureDirection(position);
				updateCalendarView(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 计算滑动方向
	 * 
	 * @param position
	 */
	private static void measureDirection(int position) {

		// Equal counts as RIGHT. Going from page 3 to 4 gives RIGHT, going from 4 back to 3 gives
		// LEFT, and the new page then becomes mCurrentIndex.
		if (position >= mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (position < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = position;
	}

	/**
	 * 更新日历视图
	 * @param position
	 */
	private static void updateCalendarView(int position) {
		mShowViews = adapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			// The card is chosen by position modulo 3: page 4 uses card 1 and page 5 uses card 2,
			// so each card is reused every third page.
			mShowViews[position % mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[position % mShowViews.length].leftSlide();
		}
		// Reset so that one measured direction drives only one slide.
		mDirection = SildeDirection.NO_SILDE;
	}

	/**
	 * Only clears static state; a popup that is showing is not dismissed, and the static views
	 * stay set.
	 */
	public void destroy() {
		mCurrentIndex = 3;
		instance = null;
	}

	/**
	 * Requests the fare for one line and date, then writes the reply into the static fields and
	 * the fare popup's views. Confirm stays disabled until a reply with status 1 and a data object
	 * arrives; no network, a failed request or another status only shows a toast. context must be
	 * a BaseActivity, because it is cast to reach resources.
	 */
	public static void getData(final Context context,String id, String date, int type, final int qftype) {
        if(but_sure!=null)
		but_sure.setEnabled(false);
		if (HttpManager.isNetworkAvailable(context)) {
			// The URL is the IP string plus the selDate action, with lineid, date, type and qftype
			// appended as query parameters.
			String url = ((BaseActivity) context).getResources()
					.getString(R.string.IP)
					+ ((BaseActivity) context).getResources().getString(
							R.string.selDate_action)
					+ "&lineid="
					+ id
					+ "&date="
					+ date+"&type="+type+"&qftype="+qftype;

			MyStringRequest myStringRequest = new MyStringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// Cleared first, so a reply that does not parse is not read with an
							// earlier reply's status.
							status = null;
							try {
								JSONObject jsonObject = new JSONObject(response);

                                status=jsonObject.getString("status");
								if ("1".equals(status)) {
									// A data value of the string null leaves every field and view
									// as it was, and confirm stays disabled.
									if (!"null".equals(jsonObject
											.getString("data"))) {
										JSONObject jsonObject2 = jsonObject
												.getJSONObject("data");
                                        // With qftype 2 the fare fields are not read, so the
                                        // header below shows whatever fprice and tprice an earlier
                                        // reply set, or the no-fare text if none was set.
                                        if(qftype==2){
                                            if(!"null".equals(jsonObject2.getString("seatnums")))
                                                seatnums=jsonObject2.getString("seatnums");
                                            lineid = jsonObject2.getString("lineid");
                                            validendtime = jsonObject2.getString("validendtime");
                                        }else{
                                            if(!"null".equals(jsonObject2.getString("seatnums")))
                                                seatnums=jsonObject2.getString("seatnums");
                                            lineid = jsonObject2.getString("lineid");
                                            validendtime = jsonObject2.getString("validendtime");
                                            fareid = jsonObject2.getString("fareid");
                                            fprice = jsonObject2.getString("fprice");
                                            seatid = jsonObject2.getString("seatid");
                                            shipspace = jsonObject2.getString("shipspace");
                                            shipspacelevel = jsonObject2.getString("shipspacelevel");
                                            totalprice = jsonObject2.getString("totalprice");
                                            tprice = jsonObject2.getString("tprice");
                                        }

                                        if (!TextUtils.isEmpty(fprice)
                                                && !"null".equals(fprice)) {
                                            tv_p.setText(fprice);
                                            tv_t.setText("+" + tprice+"机票税");
                                        }else{

                                            tv_p.setText("暂无票价");
                                            tv_t.setText("");
                                        }

                                        tnums.setText("余座"+seatnums);
                                        // The deadline gets seconds appended before getTimeCha;
                                        // setTimes reads the result as days, hours, minutes and
                                        // seconds.
                                        timerTextView.setTimes(SiHeUtil.getTimeCha(validendtime+":00"));
                                        // A running countdown only takes the new values, because a
                                        // second beginRun would start another tick chain.
                                        if(!timerTextView.isRun())
                                        timerTextView.beginRun();
                                        but_sure.setEnabled(true);
									}

								} else {
									Toast.makeText(
											context,
											((BaseActivity) context)
													.getResources().getString(
															R.string.server_err),
											Toast.LENGTH_SHORT).show();

								}

							} catch (JSONException e) {
                                // status is set only after the outer object parsed, so "1" here
                                // means the data part failed: the header shows no fare and confirm
                                // is disabled.
                                if ("1".equals(status)) {
                                    tv_p.setText("暂无票价");
                                    tv_t.setText("");
                                    but_sure.setEnabled(false);
                                }else{
                                    Toast.makeText(
                                            context,
                                            ((BaseActivity) context)
                                                    .getResources().getString(
                                                            R.string.parse_err),
                                            Toast.LENGTH_SHORT).show();
                                }

								e.printStackTrace();
							}


						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(
									context,
									((BaseActivity) context).getResources()
											.getString(R.string.server_err),
									Toast.LENGTH_SHORT).show();

						}
					});
			// The reply arrives later through the listeners above; getData itself returns at once.
			MyApplication.getRequestQueue().add(myStringRequest);
		} else {
			Toast.makeText(
					context,
					((BaseActivity) context).getResources().getString(
							R.string.server_err), Toast.LENGTH_SHORT).show();
		}
	}

}
