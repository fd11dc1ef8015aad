/*
 * Formats dates and time spans as Chinese text for display, and reads parts of the current date.
 * fromToday and toToday measure how many whole seconds have passed since a moment, and
 * fromDeadline measures how many remain until one. Each then picks a wording band by comparing
 * that count with fixed second constants. A month counts as 30 days and a year as 360 days.
 * getDate joins the getYear, getMonth and getDay getters, and each getter reads the clock
 * separately.
 */
package com.lb.cycs360.auto.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Holds month names in calendar order, so index 0 is the first month.
	 */
	static String[] months = new String[] { "一月", "二月", "三月", "四月", "五月",
			"六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	/**
	 * All spans are in seconds. ONE_MONTH is 30 × 86400 and ONE_YEAR is 12 × ONE_MONTH, or 360
	 * days.
	 */
	private static final long ONE_MINUTE = 60;
	private static final long ONE_HOUR = 3600;
	private static final long ONE_DAY = 86400;
	private static final long ONE_MONTH = 2592000;
	private static final long ONE_YEAR = 31104000;
	/**
	 * Created once when the class loads; getYear..getSecond read the time of the call instead.
	 */
	public static Calendar calendar=Calendar.getInstance();
	/**
	 * Parts are not zero-padded, so single-digit months and days appear as one digit.
	 */
	public static String getDate(){
		return getYear()+"-"+getMonth()+"-"+getDay();
	}
	public static String fromToday(String dateString){
		
		String str;
		try{
		// The input must match this pattern, down to minutes; a parse failure drops into the catch
		// and returns null.
		final SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm");
		final Date date =format.parse(dateString);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Both values are whole seconds, so ago is in seconds; a future date gives a negative ago,
		// which lands in the first band.
		final long time = date.getTime() / 1000;
		final long now = new Date().getTime() / 1000;
		final long ago = now - time;

		// For example, ago 5400 fails this test and takes the next branch: 5400/3600 = 1 hour, and
		// 1800/60 = 30 minutes.
		if (ago <= ONE_HOUR) {
			str=ago / ONE_MINUTE + "分钟前";
		} else if (ago <= ONE_DAY) {

			str=ago / ONE_HOUR + "小时" + (ago % ONE_HOUR) / ONE_MINUTE + "分钟前";
		} else if (ago <= ONE_DAY * 2) {

			// The yesterday and day-before bands print the parsed moment's own clock hour and
			// minute, not an elapsed amount.
			str="昨天" + calendar.get(Calendar.HOUR_OF_DAY) + "点"
					+ calendar.get(Calendar.MINUTE) + "分";
			
		} else if (ago <= ONE_DAY * 3) {

			str="前天" + calendar.get(Calendar.HOUR_OF_DAY) + "点"
					+ calendar.get(Calendar.MINUTE) + "分";
		} else if (ago <= ONE_MONTH) {
			final long day = ago / ONE_DAY;

			str=day
					+ "天前"
					+ calendar.get(Calendar.HOUR_OF_DAY)
					+ "点"
					+ calendar.get(Calendar.MINUTE) + "分";
		} else if (ago <= ONE_YEAR) {
			// For example, ago 8640000 (100 days) gives month 8640000/2592000 = 3 and day
			// 864000/86400 = 10.
			final long month = ago / ONE_MONTH;
			final long day = ago % ONE_MONTH / ONE_DAY;

			str=month + "个月" + day + "天前"
					+ calendar.get(Calendar.HOUR_OF_DAY) + "点"
					+ calendar.get(Calendar.MINUTE) + "分";
		} else {
			final long year = ago / ONE_YEAR;
			// Calendar.MONTH is zero-based, hence the +1.
			final int month = calendar.get(Calendar.MONTH) + 1;
			                          
			str=year + "年前" + (month) + "月" + calendar.get(Calendar.DAY_OF_MONTH)
					+ "日";
		}
		}catch(Exception e){
			// Any exception, not only a parse error, yields null.
			str=null;
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Indexes months directly, so i must be 0–11; other values throw
	 * ArrayIndexOutOfBoundsException, and null throws on unboxing.
	 */
	public static String toMonth(Integer i){
		
		return months[i];
	
	}
	/**
	 * Counts seconds from now until date; a passed deadline gives negative remain and a negative
	 * minute count.
	 */
	public static String fromDeadline(Date date) {
		String str;
		final long deadline = date.getTime() / 1000;
		final long now = new Date().getTime() / 1000;
		final long remain = deadline - now;
		if (remain <= ONE_HOUR) {
			str="只剩下" + remain / ONE_MINUTE + "分钟";
		} else if (remain <= ONE_DAY) {

			str="只剩下" + remain / ONE_HOUR + "小时" + (remain % ONE_HOUR)
					/ ONE_MINUTE + "分钟";
		} else {
			// For example, remain 90061 gives 1 day, 3661 % 3600 → 1 hour, then 61/60 → 1 minute.
			final long day = remain / ONE_DAY;
			final long hour = remain % ONE_DAY / ONE_HOUR;
			final long minute = remain % ONE_DAY % ONE_HOUR / ONE_MINUTE;

			str="只剩下" + day + "天" + hour + "小时" + minute + "分钟";
		}
		return str;

	}
	/**
	 * Works like fromToday but takes a Date, and its yesterday and day-before bands show time
	 * elapsed beyond whole days rather than a clock time.
	 */
	public static String toToday(Date date){
		String str;

		final long time = date.getTime() / 1000;
		final long now = new Date().getTime() / 1000;
		final long ago = now - time;
		if (ago <= ONE_HOUR) {

			str = ago / ONE_MINUTE + "分钟";
		} else if (ago <= ONE_DAY) {

			str = ago / ONE_HOUR + "小时" + (ago % ONE_HOUR) / ONE_MINUTE + "分钟";
		} else if (ago <= ONE_DAY * 2) {

			// For example, ago 93600: 93600 − 86400 = 7200, which gives "2点0分".
			str = "昨天" + (ago - ONE_DAY) / ONE_HOUR + "点"
					+ (ago - ONE_DAY) % ONE_HOUR / ONE_MINUTE + "分";
		} else if (ago <= ONE_DAY * 3) {

			str = "前天" + (ago - ONE_DAY * 2) / ONE_HOUR + "点"
					+ (ago - ONE_DAY * 2) % ONE_HOUR / ONE_MINUTE + "分";
		} else if (ago <= ONE_MONTH) {
			final long day = ago / ONE_DAY;
			final long hour = ago % ONE_DAY / ONE_HOUR;
			final long minute = ago % ONE_DAY % ONE_HOUR / ONE_MINUTE;

			str = day + "天前" + hour + "点" + minute + "分";
		} else if (ago <= ONE_YEAR) {
			final long month = ago / ONE_MONTH;
			final long day = ago % ONE_MONTH / ONE_DAY;
			// Each unit is taken from the remainder of the larger one; for example, ago 2595661
			// gives 1 month, 0 days, 1 hour, 1 minute.
			final long hour = ago % ONE_MONTH % ONE_DAY / ONE_HOUR;
			final long minute = ago % ONE_MONTH % ONE_DAY % ONE_HOUR / ONE_MINUTE;

			str = month + "个月" + day + "天" + hour
					+ "点" + minute + "分前";
		} else {
			final long year = ago / ONE_YEAR;
			final long month = ago % ONE_YEAR / ONE_MONTH;
			final long day = ago % ONE_YEAR % ONE_MONTH / ONE_DAY;

			str = year + "年前" + month + "月" + day + "天";
		}
		return str;
	}
	/**
	 * Each getter builds a fresh Calendar, so separate calls around midnight can disagree.
	 */
	public static String getYear(){
		return Calendar.getInstance().get(Calendar.YEAR)+"";
	}
	public static String getMonth(){
		return (Calendar.getInstance().get(Calendar.MONTH)+1)+"";
	}
	public static String getDay(){
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)+"";	
	}
	public static String get24Hour(){
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+"";
	}
	public static String getMinute(){
		return Calendar.getInstance().get(Calendar.MINUTE)+"";
		
	}
	public static String getSecond(){
		
		return Calendar.getInstance().get(Calendar.SECOND)+"";
	}
	
}
