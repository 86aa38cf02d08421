/*
 * Turns date strings into epoch milliseconds in the device time zone, and gives start points for
 * recent week and month ranges measured from now.
 */
package com.bratelin.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {

	
	public static long getLastWeekTime(){
		Calendar cal = Calendar.getInstance();
		// Going back 6 days makes today plus the 6 before a seven-day span; the current time of
		// day is kept.
		cal.add(Calendar.DAY_OF_YEAR, -6);
		return cal.getTimeInMillis();
	}

	public static long getLastMonthTime(){
		Calendar cal = Calendar.getInstance();
		// 29 days back gives a 30-day span that includes today.
		cal.add(Calendar.DAY_OF_YEAR, -29);
		return cal.getTimeInMillis();
	}
	/**
	 * 根据字符串的日期得到毫秒
	 */
	public static long getTime(String time){
		long timeLong;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			timeLong = cal.getTimeInMillis();
		} catch (ParseException e) {
			Calendar cal = Calendar.getInstance();
			timeLong = cal.getTimeInMillis();
		}
		return timeLong;
	}
	
	/**
	 * 根据字符串的日期得到毫秒(创建时间)
	 */
	public static long getCreatedOnLong(String time){
		long timeLong;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			timeLong = cal.getTimeInMillis();
		} catch (ParseException e) {
			Calendar cal = Calendar.getInstance();
			timeLong = cal.getTimeInMillis();
		}
		return timeLong;
	}
}
