/*
 * Static helpers that read the device clock in the default time zone and locale. They format
 * today, yesterday, or every day from the 1st of the current month through today as strings in
 * several patterns. They also give month lengths, weekdays, and today or this-month checks for
 * CustomDate values. Every call builds its own Date, Calendar and SimpleDateFormat, so calls share
 * no state. Months passed in and returned are 1-based, except the month argument of getWeekSunday,
 * which goes straight into Calendar.MONTH.
 */
package com.draberex.freefi.util;

import android.annotation.SuppressLint;

import com.draberex.freefi.bean.CustomDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	private String NowDate;
	private String yesterday;
	private String NowDate1;
	private String yesterday1;
	private String NowDate2;
	private String yesterday2;
	private String[] month;
	private String[] month1;
	private String[] month2;
	
	/**
	 * 获取现在时间
	 * 
	 * @return返回字符串格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String NowDate=formatter.format(currentTime);
		return NowDate;
	}
	
	/**
	 * 获取现在时间
	 * 
	 * @return返回字符串格式 yyyy年MM月dd日
	 */
	public static String getNowDate1() {
		Date currentTime = new Date();
		// The 年/月/日 characters in the pattern are written out literally; MM and dd pad to two
		// digits, so the 5th of March prints as ...年03月05日.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		String NowDate1 = formatter.format(currentTime);
		return NowDate1;
	}
	
	/**
	 * 获取现在时间
	 * 
	 * @return返回字符串格式 yyyy.MM.dd
	 */
	public static String getNowDate2() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		String NowDate2 = formatter.format(currentTime);
		return NowDate2;
	}
	
	/**
	 * 获取现在时间
	 * 
	 * @return返回字符串格式 yyyy-MM-dd
	 */
	public static String getNowDate3() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String NowDate2 = formatter.format(currentTime);
		return NowDate2;
	}
	
	/**
	 * 获取现在时间
	 * 
	 * @return返回字符串格式 yyyy-MM
	 */
	public static String getNowDate4() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String NowDate2 = formatter.format(currentTime);
		return NowDate2;
	}
	
	/**
	 * 获取现在时间
	 * 
	 * @return返回字符串格式 MM
	 */
	public static String getNowDate5() {
		Date currentTime = new Date();
		// MM pads to two digits, so March gives "03", not "3".
		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		String NowDate2 = formatter.format(currentTime);
		return NowDate2;
	}
	
	/**
	 * 获取现在时间
	 * 
	 * @return返回字符串格式 yyyy
	 */
	public static String getNowDate6() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		String NowDate2 = formatter.format(currentTime);
		return NowDate2;
	}
	
	/**
	 * 获取现在时间
	 * 
	 * @return返回字符串格式 yyyy年MM月
	 */
	public static String getNowDate7() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
		String NowDate1 = formatter.format(currentTime);
		return NowDate1;
	}
	
	/**
	 * 获取昨天时间
	 * 
	 * @return返回字符串格式 yyyy-MM-dd
	 */
	public static String getYesterday() {
		Date currentTime = new Date();
		long now = currentTime.getTime();          
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		// Calendar.add rolls across month and year boundaries, so on the 1st this gives the last
		// day of the previous month, and on 1 January it gives 31 December of the prior year.
		calendar.add(Calendar.DATE, -1);
		Date d = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String yesterday = formatter.format(d);
		return yesterday;
	}
	
	/**
	 * 获取昨天时间
	 * 
	 * @return返回字符串格式 yyyy年MM月dd日
	 */
	public static String getYesterday1() {
		Date currentTime = new Date();
		long now = currentTime.getTime();          
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.add(Calendar.DATE, -1);
		Date d = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		String yesterday1 = formatter.format(d);
		return yesterday1;
	}
	
	/**
	 * 获取昨天时间
	 * 
	 * @return返回字符串格式 yyyy.MM.dd
	 */
	public static String getYesterday2() {
		Date currentTime = new Date();
		long now = currentTime.getTime();          
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.add(Calendar.DATE, -1);
		Date d = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		String yesterday2 = formatter.format(d);
		return yesterday2;
	}
	
	/**
	 * 获取当天日期前面的日期
	 * 
	 * @return 返回地日期数组
	 */
	public static String[] getThisMonth(){
		String[] month = null;
		
		// day is today's day of month, which sets the array to one slot for each day from the 1st
		// through today.
		String d = String.valueOf(Calendar.getInstance().get(Calendar.DATE));  
        int day = Integer.valueOf(d);  
        
        Date currentTime = new Date();
		long now = currentTime.getTime();
		// Starting one day ahead lets the loop subtract first. The first pass writes today into
		// the last slot and the last pass writes the 1st into slot 0; on the 3rd the result is the
		// 1st, 2nd and 3rd in order. Each step is a fixed 24-hour offset from the current time of
		// day.
		now += 24 * 60 * 60 * 1000;
		month = new String[day];
        for(int i = day ; i > 0 ; i--){
        	now -= 24 * 60 * 60 * 1000;
        	Date date = new Date(now);  
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        	String NowDate=formatter.format(date);
        	month[i-1] = NowDate;
        }
		return month;
	}
	
	/**
	 * 获取当天日期前面的日期
	 * 
	 * @return 返回地日期数组
	 */
	public static String[] getMonth1(){
		// Same backward walk as getThisMonth, formatted with the 年/月/日 pattern.
		String[] month1 = null;
		
		String d = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
        int day = Integer.valueOf(d);  
        
        Date currentTime = new Date();
		long now = currentTime.getTime();
		now += 24 * 60 * 60 * 1000;
		month1 = new String[day];
        for(int i = day ; i > 0 ; i--){
        	now -= 24 * 60 * 60 * 1000;
        	Date date = new Date(now);  
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        	String NowDate=formatter.format(date);
        	month1[i-1] = NowDate;
        }
		return month1;
	}
	
	/**
	 * 获取当天日期前面的日期
	 * 
	 * @return 返回地日期数组
	 */
	public static String[] getMonth2(){
		// Same backward walk as getThisMonth, formatted as yyyy.MM.dd.
		String[] month2 = null;
		
		String d = String.valueOf(Calendar.getInstance().get(Calendar.DATE));  
        int day = Integer.valueOf(d);  
        
        Date currentTime = new Date();
		long now = currentTime.getTime();
		now += 24 * 60 * 60 * 1000;
		month2 = new String[day];
        for(int i = day ; i > 0 ; i--){
        	now -= 24 * 60 * 60 * 1000;
        	Date date = new Date(now);  
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        	String NowDate=formatter.format(date);
        	month2[i-1] = NowDate;
        }
		return month2;
	}
	
	/**
	 * 返回选定月份的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getMonthDays(int year, int month) {
		// An out-of-range month wraps by one year only: any month above 12 becomes January of the
		// next year and any below 1 becomes December of the previous, so (2024, 13) returns 31.
		if (month > 12) {
			month = 1;
			year += 1;
		} else if (month < 1) {
			month = 12;
			year -= 1;
		}
		// The table is rebuilt on each call, so patching February for a leap year never carries
		// over to a later call.
		int[] arr = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int days = 0;
		// Gregorian leap rule: 2000 is a leap year because it divides by 400, giving 29; 1900
		// divides by 100 but not 400, giving 28.
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			arr[1] = 29; // 闰年2月29天
		}
		// After the wrap, month is in 1..12, so month - 1 indexes the 12-entry table; days stays 0
		// only if the lookup throws.
		try {
			days = arr[month - 1];
		} catch (Exception e) {
			e.getStackTrace();
		}
		return days;
	}
	
	/**
	 * 获取年
	 * 
	 * @return
	 */
	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	
	/**
	 * 获取月
	 * 
	 * @return
	 */
	public static int getMonth() {
		// Calendar.MONTH is zero-based (January = 0), so +1 gives 1..12, matching CustomDate.month
		// and getMonthDays.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
	
	/**
	 * 返回当前月份1〜31位。
	 * 
	 * @return current day of month. 1-31.
	 */
	public static int getCurrentMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 1 = Sunday, 2 = Monday, ....
	 * @return
	 */
	public static int getWeekDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
	

	public static int getHour(){
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
	
	public static int getMinute(){
		return Calendar.getInstance().get(Calendar.MINUTE);
	}
	
	public static CustomDate getNextSunday() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so this adds 8 - weekday days.
		// Saturday moves 1 day, Monday 6, and a Sunday moves a full 7 to the following Sunday, not
		// today.
		c.add(Calendar.DAY_OF_MONTH, 7 - getWeekDay() + 1);
		CustomDate date = new CustomDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		return date;
	}
	
	/**
	 * month goes straight into Calendar.MONTH, so it is zero-based here, while the returned
	 * time[1] is one-based. pervious is a signed day offset that the lenient Calendar rolls across
	 * boundaries, so (2023, 11, 31, 1) gives {2024, 1, 1} as year, month, day.
	 */
	public static int[] getWeekSunday(int year, int month, int day, int pervious) {
		int[] time = new int[3];

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.add(Calendar.DAY_OF_MONTH, pervious);
		time[0] = c.get(Calendar.YEAR);
		time[1] = c.get(Calendar.MONTH) + 1;
		time[2] = c.get(Calendar.DAY_OF_MONTH);
		return time;
	}
	
	public static int getWeekDayFromDate(int year, int month){
		Calendar cal = Calendar.getInstance();
		// getDateFromString takes a 1-based month and returns midnight on the 1st of that month.
		cal.setTime(getDateFromString(year, month));
		// DAY_OF_WEEK runs 1..7, so this maps Sunday to 0 through Saturday to 6: the index of the
		// month's first day in a week starting on Sunday.
		int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		return week_index;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromString(int year, int month) {
		// month is 1-based and padded to two digits, so (2024, 3) builds "2024-03-01" and (2024,
		// 11) builds "2024-11-01".
		String dateString = year + "-" 
				+ (month > 9 ? month : ("0" + month)) + "-01";
		Date date = null;
		try {
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
					"yyyy-MM-dd");
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			System.out.println(e.getMessage());
		}
		return date;
	}
	
	/**
	 * static method to judge the date is today
	 * 
	 * @param date
	 * 
	 * @return 
	 */
	public static boolean isToday(CustomDate date) {
		// Each getter reads the clock through a fresh Calendar; CustomDate.month must be 1-based
		// for the comparison to match.
		return date.year == getYear() && date.month == getMonth()
				&& date.day == getCurrentMonthDay();
	}
	
	/**
	 * Matches any day as long as the year and 1-based month equal the current ones.
	 */
	public static boolean isCurrentMonth(CustomDate date){
		return date.year == getYear() && date.month == getMonth();
	}
	
}
