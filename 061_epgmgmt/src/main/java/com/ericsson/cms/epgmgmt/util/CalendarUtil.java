package com.ericsson.cms.epgmgmt.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers for dates offset by whole days from the current time.
 */
public class CalendarUtil {
	/**
	 * Public and non-final, so any caller can change the format used by getUTCTime. "hh" with "aa"
	 * gives a 12-hour clock.
	 */
	public static String DATEFORMAT = "dd-MMM-yy hh.mm.ss.SSS aa z";

	/**
	 * <p>
	 * Get a java.util.Date relative to our current date by a set number of days<br>
	 * 
	 * +ve - future
	 * -ve - past
	 * </p>
	 */
	private static Date timeTravel(int days) {
		Calendar now = Calendar.getInstance();
		// Calendar.add rolls months and years as needed; it works in the default time zone, so a
		// DST change can shift the wall-clock hour.
		now.add(Calendar.DATE, days);
		return now.getTime();
	}
	
	public static Date daysInFuture(int days) {
		return timeTravel(days);
	}
	
	public static Date daysInPast(int days) {
		return timeTravel(-1 * days);
	}
	
	/**
	 * <p>
	 * Convert a Date to a formatted UTC time String 
	 * </p>
	 */
	public static String getUTCTime(Date date){
		// A new formatter on every call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format(date);
		return utcTime;
	}

	/**
	 * <p>
	 * Convert a relative date in the past to a UTC time
	 * </p>
	 */
	public static String dayInPastAsUTC(int days){
		return getUTCTime(daysInPast(days));
	}
	
	/**
	 * <p>
	 * Convert a relative date in the future to a UTC time
	 * </p>
	 */
	public static String dayInFutureAsUTC(int days){
		return getUTCTime(daysInFuture(days));
	}	
	
	public static void main(String[] args) {
		System.out.println(dayInPastAsUTC(0));
	}	
}
