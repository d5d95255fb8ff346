/*
 * Turns instants in epoch milliseconds or Date values into display strings for the program guide,
 * always formatting in a fixed-offset zone built from the given offset in minutes rather than the
 * browser zone. Most methods only pair a pattern with that zone; getDateTimeFormat switches
 * between a time-only pattern and the caller's pattern by duration. The two localize helpers split
 * a formatted string into a leading word and a tail, translate the word through the constants
 * wrapper as a key and re-join the parts.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;

import java.util.Date;

public class ScheduleFormatter {

    /**
     * One day in seconds, 86400, so durations passed to getDateTimeFormat are compared in seconds.
     */
    private static final long SECONDS_IN_A_DAY = 24l * 60 * 60;
    private static final String HOUR_DATE_FORMAT = "HH:mm";
    private static final String SCHEDULE_START_DATE_HOUR_FORMAT = "HH";
    private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    public static String formatToHeader(final Date date, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat(HOUR_DATE_FORMAT).format(date, TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    public static String formatToFirstHeader(final String pattern, final Date date, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat(pattern).format(date, TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    public static String formatToFirstHeader(final String pattern, final long date, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat(pattern).format(new Date(date), TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    public static String formatByPattern(final String pattern, final long date, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat(pattern).format(new Date(date), TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    /**
     * Despite the name, the pattern gives a leading space, the date and a 24-hour time with
     * minutes.
     */
    public static String formatTo12AM(final Date startTime, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat(" yyyy-MM-dd HH:mm").format(startTime, TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    /**
     * The minutes are fixed to 00 and the hour is in 12-hour form with an AM/PM marker, so any
     * time within one hour gives the same text.
     */
    public static String formatTo12AMSharp(final Date startTime, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat("yyyy-MM-dd hh:00 a").format(startTime, TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    public static String formatTo12AMSharp(final long startTime, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat("yyyy-MM-dd hh:00 a").format(new Date(startTime), TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    public static String formatTo24HourSharp(final long startTime, int timeZoneOffsetInMinutes) {
        // The pattern comes from StandardDateFormatter, so its layout is set there rather than
        // here.
        return DateTimeFormat.getFormat(StandardDateFormatter.getDisplay24HourSharpDateTime()).format(new Date(startTime), TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    public static String formatTo24HourSharp(final Date startTime, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat(StandardDateFormatter.getDisplay24HourSharpDateTime()).format(startTime, TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }

    public static String formatTo12AM(final long startTime, int timeZoneOffsetInMinutes) {
        return DateTimeFormat.getFormat(" yyyy-MM-dd HH:mm").format(new Date(startTime), TimeZone.createTimeZone(timeZoneOffsetInMinutes));
    }


    /**
     * Gives only the two-digit 24-hour hour in the schedule's offset zone.
     */
    public static String formatToHourOnly(final long date, int scheduleTimeZoneOffset) {
        return DateTimeFormat.getFormat(SCHEDULE_START_DATE_HOUR_FORMAT).format(new Date(date), TimeZone.createTimeZone(scheduleTimeZoneOffset));
    }

    public static String formatToHourOnly(final Date date, int scheduleTimeZoneOffset) {
        return DateTimeFormat.getFormat(SCHEDULE_START_DATE_HOUR_FORMAT).format(date, TimeZone.createTimeZone(scheduleTimeZoneOffset));
    }

    public static String formatByDuration(final String pattern, final long duration, final long date, int scheduleTimeZoneOffset) {
        return getDateTimeFormat(pattern, duration).format(new Date(date), TimeZone.createTimeZone(scheduleTimeZoneOffset));
    }

    /**
     * Example: a duration of 3600 is below 86400 and gives hour:minute text, while 90000 uses the
     * caller's pattern; the duration must not be null because it is unboxed for the comparison.
     */
    public static DateTimeFormat getDateTimeFormat(final String pattern, final Long duration) {
        DateTimeFormat dtf = DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.HOUR24_MINUTE);
        if (duration >= SECONDS_IN_A_DAY)
            dtf = DateTimeFormat.getFormat(pattern);
        return dtf;
    }

    
    public static String formatToMonthlyDate(final String pattern, final long startTime, int scheduleTimeZoneOffset){
        return DateTimeFormat.getFormat(pattern).format(new Date(startTime), TimeZone.createTimeZone(scheduleTimeZoneOffset));
    }

    static String convertToLocalizeDateForWeekend(String dateString) {
        // The last 11 characters are kept as they are and everything before them is the weekday
        // key; for a 17-character string the first 6 characters are looked up, and strings shorter
        // than 11 characters throw.
        int dateStarts = dateString.length() - 11;
        String weekday = dateString.substring(0,dateStarts);
        String day = dateString.substring(dateStarts);
        return constants.getString(weekday) + day;
    }

    /**
     * The first three characters are taken as the month key and the rest is appended unchanged, so
     * the input must have at least three characters.
     */
    static String convertToLocalizeDateForMonth(String dateString) {
        String month = dateString.substring(0,3);
        String day = dateString.substring(3);
        return constants.getString(month) + day;
    }
}
