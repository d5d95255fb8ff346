package com.ericsson.cms.epgmgmt.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Utility to format datetime between java/xml to sql
 *
 */
public class DateUtils {
	
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String TIMESTAMP_WITHTIMEZONE_FORMAT = "yyyy-MM-dd HH:mm:ssZZ";

    private static final String SQL_FORMAT = "TO_TIMESTAMP('%s','YYYY-MM-DD HH24:MI:SS')";

    private static final String SQL_FORMAT_TIMEZONE = "TIMESTAMP WITH TIME ZONE'%s'";

    private static final String ONLY_DATE_FORMAT = "yyyy-MM-dd";

    private static final String TIMEZONE_UTC = "UTC";

    /**
     * The constructor
     */
    private DateUtils() {
        
    }
    
    /**
     * Transform date to sql datetime
     * @param date
     * @return sql datetime
     */
    public static String dateToSqlTime(Date date) {
        // A null date gives null from formatToDefaultString, which String.format then writes as
        // the text null between the quotes.
        String dateStr = formatToDefaultString(date);
        return strToSqlTime(dateStr);
    }
    
    /**
     * Transform date to sql timestamp with time zone
     * @param date
     * @return sql datetime
     */
    public static String dateToSqlTimeWitTimezone(Date date) {
    	String dateStr = getTimestampWitTimezoneByDate(date);
        return strToSqlTimeWitTimezoneByDate(dateStr);
	}
    
    public static String getTimestampWitTimezoneByDate(Date date) {
    	// The instant is rendered in UTC whatever the JVM default zone is, so the offset suffix is
    	// always zero. A null date throws NullPointerException here, unlike formatToDefaultString.
    	DateTime dateTime = new DateTime(date.getTime(), DateTimeZone.forID(TIMEZONE_UTC));
		return dateTime.toString(TIMESTAMP_WITHTIMEZONE_FORMAT);
	}
    
    /**
     * Transform string to sql timestamp with time zone
     * @param dateStr
     * @return sql datetime
     */
    public static String strToSqlTimeWitTimezoneByDate(String dateStr) {
        return String.format(SQL_FORMAT_TIMEZONE, dateStr);
    }
    
    /**
     * Transform string to sql datetime
     * @param dateStr
     * @return sql datetime
     */
    public static String strToSqlTime(String dateStr) {
        // dateStr is inserted between single quotes as given, with no escaping. It must already be
        // in yyyy-MM-dd HH:mm:ss form for the TO_TIMESTAMP mask to match.
        return String.format(SQL_FORMAT, dateStr);
    }
    
    /**
     * Transform date to default string
     * @param date
     * @return date string
     */
    public static String formatToDefaultString(Date date) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat is built on every call because instances are not thread-safe. It
        // formats in the JVM default zone, not UTC.
        SimpleDateFormat formater = new SimpleDateFormat(DATE_FORMAT);
        return formater.format(date);
    }
    
    /**
     * Transform string to local Date
     * @param dateStr
     * @return Date
     */
    public static Date strToLocalDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        Date date;
        try {
            SimpleDateFormat formater = new SimpleDateFormat(DATE_FORMAT);
            // parse reads from the start of the string and ignores trailing text. It is lenient by
            // default, so a month of 13 rolls into the next year. Unparseable input returns null
            // rather than throwing.
            date = formater.parse(dateStr);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Transform timestamp to string in UTC time zone
     * 
     * @return UTC time in String
     */
    public static String getUTCDateInString(Timestamp timestamp) {
        // Only the UTC calendar day is kept. A timestamp late in the evening in a zone west of UTC
        // can come out as the next day.
        SimpleDateFormat dataFormat = new SimpleDateFormat(ONLY_DATE_FORMAT);
        dataFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
        return dataFormat.format(timestamp);
    }

    /**
     * Get the days between 2 days
     * 
     * @param day1
     * @param day2
     * @return number of days of the date
     */
    public static int daysBetween(Date day1, Date day2) {
        // The difference is truncated to whole days before abs is applied. For example, 36 hours
        // apart gives 1, and a 23-hour span across a daylight-saving change gives 0.
        int days = Math.abs((int) ((day2.getTime() - day1.getTime()) / (1000 * 60 * 60 * 24)));
        return days;
    }

    /**
     * Get timezone minutes offset. Inverse timezone offset. e.g., 
     * 1. 14400000(4 hours => -(14400000/1000/60) = -240 
     * 2. -14400000(-4 hours =>-(-14400000/1000/60) = 240
     * 
     * @param timeZone String like: "Pacific/Honolulu"
     * @return the offset time in minutes
     */
    public static int getTimezoneMinutesOffset(String timeZone) {
        TimeZone zone = TimeZone.getTimeZone(timeZone);
        int hrsInMiliseconds = zone.getRawOffset();
        // getRawOffset ignores daylight saving, and an unknown ID falls back to GMT and gives 0.
        // The sign is inverted: +05:30 is 19800000 ms, which gives -330.
        return hrsInMiliseconds == 0 ? 0 : -((hrsInMiliseconds / 1000) / 60);
    }
}
