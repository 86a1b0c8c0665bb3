package com.draberex.freefi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and text helpers, plus a confirm dialog whose "确定" calls doSure. Dates are "yyyy-MM-dd",
 * the format of DateUtil.getNowDate3 and CustomDate.toString.
 */
public abstract class SiHeUtil {

	protected abstract void doSure();

	public void showeHebingDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSure();
					}
				}).setNegativeButton("取消", null).show();
	}

	public static String getNowDate() {
		return DateUtil.getNowDate3();
	}

	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * "yyyy-MM-dd" to 00:00 of that day; null when it does not parse.
	 */
	public static Date stringToDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date stringToDateM(String str) {
		return stringToDate(str);
	}

	/**
	 * "yyyy-MM-dd HH:mm" to that time; null when it does not parse.
	 */
	public static Date stringToTime(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 如 "03月08日"
	 */
	public static String monthDateToString(Date date) {
		return new SimpleDateFormat("MM月dd日").format(date);
	}

	/**
	 * 如 "周一"
	 */
	public static String getWeekOfDate(Date date) {
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Time left until endTime ("yyyy-MM-dd HH:mm:ss") as {days, hours, minutes, seconds}. Once it
	 * has passed, or when it does not parse, the days are negative: {-1, 0, 0, 0}.
	 */
	public static long[] getTimeCha(String endTime) {
		long diff;
		try {
			diff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime()
					- System.currentTimeMillis();
		} catch (Exception e) {
			diff = -1;
		}
		if (diff < 0) {
			return new long[] { -1, 0, 0, 0 };
		}
		long s = diff / 1000;
		return new long[] { s / 86400, s % 86400 / 3600, s % 3600 / 60, s % 60 };
	}

	/**
	 * Today in a date picker; the picked day goes into the view as "yyyy-MM-dd".
	 */
	public static Dialog createDateDialog(Context context, final TextView view) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, month, day);
				view.setText(dateToString(picked.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * {width px, height px, density dpi}
	 */
	public static int[] getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels, dm.densityDpi };
	}

	public static boolean isEmailAddress(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static void showKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * A contacts number as 11 digits: spaces, dashes and a +86/86 prefix removed.
	 */
	public static String rexPhoneNumber(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return digits;
	}
}
