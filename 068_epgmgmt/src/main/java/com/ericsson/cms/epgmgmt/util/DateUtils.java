package com.ericsson.cms.epgmgmt.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Static date helpers for formatting dates as text and as SQL timestamp literals.
 */
public class DateUtils {
	/**
	 * the default format for date.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Timestamp format with timezone.
	 */
	private static final String TIMESTAMP_WITHTIMEZONE_FORMAT = "yyyy-MM-dd HH:mm:sszzz";

	/**
	 * sql format.
	 */
	private static final String SQL_FORMAT = "TO_TIMESTAMP('%s','YYYY-MM-DD HH24:MI:SS')";

	/**
	 * sql format with timezone.
	 */
	private static final String SQL_FORMAT_TIMEZONE = "TIMESTAMP WITH TIME ZONE'%s'";

	/**
	 * ONLY FOR DATE.
	 */
	private static final String ONLY_DATE_FORMAT = "yyyy-MM-dd";


	/**
	 * UTC time_zone.
	 */
	private static final String TIMEZONE_UTC = "UTC";

	/**
	 * No instances; all members are static.
	 */
	private DateUtils() {
	}

	/**
	 * transfer the date to a sql time string.
	 *
	 * @param date
	 *            the date
	 * @return the sql time string
	 */
	public static String dateToSqlTime(Date date) {
		// A null date stays null here, and String.format writes it as the text null inside the
		// literal.
		String dateStr = formatToDefaultString(date);
		return strToSqlTime(dateStr);
	}

	/**
	 * transfer the date to a sql time with timezone string.
	 *
	 * @param date
	 *            the date
	 * @return the sql time string with timezone
	 */
	public static String dateToSqlTimeWitTimezone(Date date) {
		String dateStr = getTimestampWitTimezoneByDate(date);
		return strToSqlTimeWitTimezoneByDate(dateStr);
	}

	/**
	 * get the timestamp in timezone UTC.
	 *
	 * @param date
	 *            the date
	 * @return timestamp with timezone
	 */
	public static String getTimestampWitTimezoneByDate(Date date) {
		// The zone is fixed to UTC, so the result does not depend on the JVM default zone and ends
		// with the zone's short name.
		return new DateTime(date.getTime(), DateTimeZone.forID(TIMEZONE_UTC)).toString(TIMESTAMP_WITHTIMEZONE_FORMAT);
	}

	/**
	 * get sql time string with timezone with given date string.
	 *
	 * @param dateStr
	 *            the date string with timezone
	 * @return sql time string with timezone
	 */
	public static String strToSqlTimeWitTimezoneByDate(String dateStr) {
		return String.format(SQL_FORMAT_TIMEZONE, dateStr);
	}

	/**
	 * get the sql time string .
	 *
	 * @param dateStr
	 *            the local date format string
	 * @return the sql time format string
	 */
	public static String strToSqlTime(String dateStr) {
		return String.format(SQL_FORMAT, dateStr);
	}

	/**
	 * format the date to a default format datestring.
	 *
	 * @param date
	 *            the date to format
	 * @return the local date format string
	 */
	public static String formatToDefaultString(Date date) {
		if (date == null) {
			return null;
		}
		// A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the JVM
		// default zone.
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/*
	 * format the date string to date instance.
	 */
	public static Date strToLocalDate(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		try {
			// Text that cannot be parsed yields null instead of an exception.
			return new SimpleDateFormat(DATE_FORMAT).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/*
	 * get UTC date in String for a timestamp.
	 */
	public static String getUTCDateInString(Timestamp timestamp) {
		// The day is taken in UTC, so near midnight it can differ from the local date.
		SimpleDateFormat dataFormat = new SimpleDateFormat(ONLY_DATE_FORMAT);
		dataFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
		return dataFormat.format(timestamp);
	}

	/**
	 * Calculate the days between two days .
	 *
	 * @param day1
	 *            the day1
	 * @param day2
	 *            the day2
	 * @return the days number between the two days. return the absolute value.
	 */
	public static int daysBetween(Date day1, Date day2) {
		// Integer division truncates, so 36 hours (129,600,000 ms / 86,400,000) counts as 1 day;
		// abs makes argument order irrelevant.
		return Math.abs((int) ((day2.getTime() - day1.getTime()) / (24 * 60 * 60 * 1000)));
	}

	/**
	 * get the minutes offset for timezone
	 *
	 * @param timeZone
	 *            the timezone name
	 * @return the negated raw offset of the timezone from UTC in minutes,
	 *         without daylight saving. negative means the timezone is ahead of
	 *         UTC.
	 */
	public static int getTimezoneMinutesOffset(String timeZone) {
		TimeZone localTimeZone = TimeZone.getTimeZone(timeZone);
		int timeZoneOffset = localTimeZone.getRawOffset();
		// A zone one hour ahead of UTC (3,600,000 ms) gives -60; unknown IDs resolve to GMT and
		// give 0.
		return timeZoneOffset == 0 ? 0 : -(timeZoneOffset / 1000 / 60);
	}

}
