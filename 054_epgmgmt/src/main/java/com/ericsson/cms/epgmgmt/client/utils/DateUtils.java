/*
 * Formats, parses and shifts dates in the browser with GWT's DateTimeFormat, working in epoch
 * milliseconds. The offset-aware toLong methods reinterpret a browser-local wall time in another
 * time zone, and daysBetween(String, String) builds on them to count calendar days.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

public class DateUtils {
  public static final long MILLIS_IN_MINUTE = 60 * 1000;

  public static String getDateStrForToday(String dateFormat) {
    Date today = new Date();
    return DateTimeFormat.getFormat(dateFormat).format(today);
  }

  public static String getDateStrBeforeToday(String dateFormat, int days) {
    Date today = new Date();
    // 24L forces long arithmetic; days = 2 subtracts 172,800,000 ms.
    Date day = new Date(today.getTime() - (24L * 60 * 60 * 1000 * days));
    return DateTimeFormat.getFormat(dateFormat).format(day);
  }

  public static long toLong(String format, String date) {
    return DateTimeFormat.getFormat(format).parse(date).getTime();
  }

  /**
   * getTimezoneOffset gives minutes as UTC minus local, so subtracting it reads the parsed wall
   * time as UTC, and adding offsetInMinutes (same sign rule) moves it to that zone. Example:
   * "00:00" parsed in a UTC+8 browser has offset -480, giving 00:00 UTC; offsetInMinutes 60 then
   * gives 01:00 UTC. parseStrict throws on text that does not match the format.
   */
  public static long toLong(String format, String date, int offsetInMinutes) {
    Date localDate = DateTimeFormat.getFormat(format).parseStrict(date);
    long localOffset = MILLIS_IN_MINUTE * localDate.getTimezoneOffset();
    long targetOffset = MILLIS_IN_MINUTE * offsetInMinutes;
    Date newDate = new Date(localDate.getTime() - localOffset + targetOffset);
    return newDate.getTime();
  }

  /**
   * Same shift as the string overload, applied to an existing Date.
   */
  public static long toLong(Date date, int offsetInMinutes) {
    Date localDate = date;
    long localOffset = MILLIS_IN_MINUTE * localDate.getTimezoneOffset();
    long targetOffset = MILLIS_IN_MINUTE * offsetInMinutes;
    Date newDate = new Date(localDate.getTime() - localOffset + targetOffset);
    return newDate.getTime();
  }

  public static long addHour(long date, int hours) {
    // MILLIS_IN_MINUTE is long, so the product stays in long arithmetic; hours = 2 adds 7,200,000.
    return date + hours * MILLIS_IN_MINUTE * 60;
  }

  public static String toString(String format, Date date) {
    return DateTimeFormat.getFormat(format).format(date);
  }

  public static int daysBetween(Date day1, Date day2) {

    // Integer division truncates and the result is absolute, so two dates 47 hours apart give 1 in
    // either order.
    return Math.abs((int) ((day2.getTime() - day1.getTime()) / (24 * 60 * 60 * 1000)));
  }
  
  /**
   * Both dates pass through toLong with offset 0, turning local midnights into UTC midnights, so a
   * daylight-saving change between them cannot leave the span short of a whole number of days.
   */
  public static int daysBetween(String day1, String day2){
    long left= toLong(new Date(toLong("yyyy-MM-dd", day1)), 0);
    long right= toLong(new Date(toLong("yyyy-MM-dd", day2)), 0);
    return daysBetween(left,right);
  }
  
  public static int daysBetween(long day1, long day2) {

    return Math.abs((int) ((day2 - day1) / (24 * 60 * 60 * 1000)));
  }
}
