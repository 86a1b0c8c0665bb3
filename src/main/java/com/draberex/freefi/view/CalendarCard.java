package com.draberex.freefi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.draberex.freefi.bean.CustomDate;
import com.draberex.freefi.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日历卡片: a week-name row over a 6-week grid of the shown month, Sunday first. Today has a red
 * ring; the haveSeat dates have a green disc.
 */
public class CalendarCard extends View {

	public static interface OnCellClickListener {
		/** A day of the shown month was tapped. */
		void clickDate(CustomDate date);

		/** The shown month changed (day 1 of it). */
		void changeDate(CustomDate date);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 7;

	/**
	 * The shown year and month (1-based). Shared by the cards that PopCalendar pages through: it
	 * slides only the card of the selected page, and the others must follow.
	 */
	private static int sYear, sMonth;

	private OnCellClickListener mListener;
	private List<Date> mHaveSeat;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Shows year/month (month 1-based) on every card and reports it through changeDate. PopCalendar
	 * passes markSeats false only with an empty haveSeat, so the list alone decides the discs.
	 */
	public CalendarCard(Context context, OnCellClickListener listener, List<Date> haveSeat,
			int year, int month, boolean markSeats) {
		super(context);
		mListener = listener;
		mHaveSeat = haveSeat;
		mPaint.setTextAlign(Paint.Align.CENTER);
		sYear = year;
		sMonth = month;
		mListener.changeDate(new CustomDate(sYear, sMonth, 1));
	}

	/** 下一个月 */
	public void rightSlide() {
		slide(1);
	}

	/** 上一个月 */
	public void leftSlide() {
		slide(-1);
	}

	private void slide(int step) {
		sMonth += step;
		if (sMonth > 12) {
			sMonth = 1;
			sYear++;
		} else if (sMonth < 1) {
			sMonth = 12;
			sYear--;
		}
		invalidate();
		mListener.changeDate(new CustomDate(sYear, sMonth, 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / (float) ROWS;
		float radius = Math.min(cellWidth, cellHeight) * 0.45f;
		mPaint.setTextSize(radius * 0.8f);
		float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], (i + 0.5f) * cellWidth, cellHeight / 2 + textOffset, mPaint);
		}
		// Seat dates as yyyyMMdd numbers.
		Set<Integer> seats = new HashSet<Integer>();
		Calendar c = Calendar.getInstance();
		for (Date date : mHaveSeat) {
			c.setTime(date);
			seats.add(c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
					+ c.get(Calendar.DAY_OF_MONTH));
		}
		int first = DateUtil.getWeekDayFromDate(sYear, sMonth);
		int days = DateUtil.getMonthDays(sYear, sMonth);
		for (int day = 1; day <= days; day++) {
			int cell = first + day - 1;
			float x = (cell % 7 + 0.5f) * cellWidth;
			float y = (cell / 7 + 1.5f) * cellHeight;
			int textColor = Color.BLACK;
			if (seats.contains(sYear * 10000 + sMonth * 100 + day)) {
				mPaint.setColor(0xff2bb673);
				canvas.drawCircle(x, y, radius, mPaint);
				textColor = Color.WHITE;
			}
			if (DateUtil.isToday(new CustomDate(sYear, sMonth, day))) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(radius / 8);
				mPaint.setColor(Color.RED);
				canvas.drawCircle(x, y, radius, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
				if (textColor == Color.BLACK) {
					textColor = Color.RED;
				}
			}
			mPaint.setColor(textColor);
			canvas.drawText(String.valueOf(day), x, y + textOffset, mPaint);
		}
	}

	/** A tap (the pager takes drags away) on a day of the shown month calls clickDate. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			int column = (int) (e.getX() * 7 / getWidth());
			int row = (int) (e.getY() * ROWS / getHeight());
			int day = (row - 1) * 7 + column - DateUtil.getWeekDayFromDate(sYear, sMonth) + 1;
			if (column < 7 && day >= 1 && day <= DateUtil.getMonthDays(sYear, sMonth)) {
				mListener.clickDate(new CustomDate(sYear, sMonth, day));
			}
		}
		return true;
	}

}
