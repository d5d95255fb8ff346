package com.ericsson.cms.epgmgmt.utility.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar Utility. This offers functionality to perform time related
 * operations on Calendar objects. Useful for perform quick calendar calculations
 * to build date related time queries
 */
public class CalendarUtil {
   /**
    * hh is the 12-hour clock and needs the aa marker to be unambiguous. MMM and aa come out in the
    * JVM default locale, and z prints the zone name.
    */
   private static final String DATEFORMAT = "dd-MMM-yy hh.mm.ss.SSS aa z";

   /**
    * Performs actions to return a copy of the current date and time, a 
    * specified number of days into the future or past depending on 
    * direction of travel
    *
    * @param days
    *    number of days to travel, future or past
    *
    * @return
 	*    date for relative time period
    */
   private static Date timeTravel(int days) {
      Calendar now = Calendar.getInstance();
      // Adds calendar days in the default time zone and keeps the wall-clock time, so across a
      // daylight-saving change the gap is not always days*24 hours. Month and year roll over as
      // needed.
      now.add(Calendar.DAY_OF_MONTH, days);
      return now.getTime();
   }

   /**
    * Returns the beginning of the month in UTC time
    *
    * @param detalMonth
    *    delta month, eg last month is -1, next month is 1
    *
    * @return
    *    beginning of the month
    */
   public static String getMonthStart(int detalMonth) {
      Calendar now = Calendar.getInstance();
      //Set first day of the month
      now.set(Calendar.DAY_OF_MONTH, 1);
      //Reset time
      now.set(Calendar.HOUR_OF_DAY, 0);
      now.set(Calendar.MINUTE, 0);
      now.set(Calendar.SECOND, 0);
      now.set(Calendar.MILLISECOND, 0);
      //Change target month if needed
      now.add(Calendar.MONTH, detalMonth);
      //Return value as UTC time
      return getUTCTime(now.getTime());
   }

   /**
    * Returns the end of the month in UTC time
    *
    * @param detalMonth
    *    delta month, eg last month is -1, next month is 1
    *
    * @return
    *    end of the month
    */
   public static String getMonthEnd(int detalMonth) {
      Calendar now = Calendar.getInstance();
      // The month is shifted before getActualMaximum so the last day belongs to the target month,
      // e.g. 29 for a leap February.
      now.add(Calendar.MONTH, detalMonth);
      //Set last day of the month
      now.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
      //Set to end of day for this month
      now.set(Calendar.HOUR_OF_DAY, 23);
      now.set(Calendar.MINUTE, 59);
      now.set(Calendar.SECOND, 59);
      // The end is 23:59:59.000 local time, so the final 999 ms of the month fall outside it.
      now.set(Calendar.MILLISECOND, 0);
      //Return value as UTC time
      return getUTCTime(now.getTime());
   }

   /**
    * Returns current time plus specified number of days
    *
    * @param days
    *    number of days in future
    *
    * @return
    *    date for relative time period
    */
   public static Date daysInFuture(int days) {
      return timeTravel(days);
   }

   /**
    * Returns current time minus specified number of days
    *
    * @param days
    *   number of days in past
    *
    * @return
    *    date for relative time period
    */
   public static Date daysInPast(int days) {
      return timeTravel(-1 * days);
   }

   /** Returns the current time a number of calendar months in the past. */
   public static Date monthsInPast(int months) {
      Calendar now = Calendar.getInstance();
      now.add(Calendar.MONTH, -months);
      return now.getTime();
   }

   /**
    * Converts a java.util.Date object to a SimpleDateFormat
    * UTC String object
    *
    * @param date
    *    The java.util.Date object to convert
    *
    * @return
    *    String representation of the date in UTC format
    */
   public static String getUTCTime(Date date) {
      // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
      SimpleDateFormat sdf =  new SimpleDateFormat(DATEFORMAT);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      return sdf.format(date);
   }

   /**
    * Returns the date specified number of days in the past as a 
    * SimpleDateFormat UTC string
    *
    * @param days
    *   number of days in past
    *
    * @return
    *    String representation of the date in UTC format
    */
   public static String dayInPastAsUTC(int days) {
      return getUTCTime(daysInPast(days));
   }

   /**
    * Returns the date specified number of days in the future as a 
    * SimpleDateFormat UTC string
    *
    * @param days
    *    number of days in future
    *
    * @return
    *    String representation of the date in UTC format
    */
   public static String dayInFutureAsUTC(int days) {
      return getUTCTime(daysInFuture(days));
   }

   /**
    * Returns the UTC date format used
    *
    * @return
    *    The UTC date format String constant
    */
   public static String getDateFormat() {
      return DATEFORMAT;
   }

   /**
    * Returns the given date moved by a number of calendar days (negative moves back), keeping the
    * time of day.
    */
   public static Date addDayToDate(Date date, int days) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.add(Calendar.DAY_OF_MONTH, days);
      return cal.getTime();
   }

   /**
    * Formats a date with the given SimpleDateFormat pattern in the default time zone; null gives
    * null.
    */
   public static String parseDateToString(Date date, String pattern) {
      if (date == null) {
         return null;
      }
      return new SimpleDateFormat(pattern).format(date);
   }

   /** The same as {@link #parseDateToString(Date, String)}: the date in the given pattern. */
   public static String formatString(Date date, String pattern) {
      return parseDateToString(date, pattern);
   }

   /** The same as {@link #parseDateToString(Date, String)} for a calendar's time. */
   public static String parseDateToString(Calendar calendar, String pattern) {
      return calendar == null ? null : parseDateToString(calendar.getTime(), pattern);
   }

   /**
    * Returns the beginning (00:00:00.000 local time) of the day a number of days in the past, in
    * UTC time, e.g. 1 gives the start of yesterday.
    */
   public static String getDayStart(int daysInPast) {
      Calendar day = Calendar.getInstance();
      day.add(Calendar.DAY_OF_MONTH, -daysInPast);
      startOfDay(day);
      return getUTCTime(day.getTime());
   }

   /**
    * Returns the end (23:59:59 local time) of the day a number of days in the future, in UTC time,
    * e.g. 0 gives the end of today.
    */
   public static String getDayEnd(int daysInFuture) {
      Calendar day = Calendar.getInstance();
      day.add(Calendar.DAY_OF_MONTH, daysInFuture);
      endOfDay(day);
      return getUTCTime(day.getTime());
   }

   /**
    * Returns the beginning of the week (its first day in the default locale, 00:00 local time) in
    * UTC time; delta weeks as for months, e.g. -1 is last week.
    */
   public static String getWeekStart(int detalWeek) {
      Calendar week = Calendar.getInstance();
      week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
      week.add(Calendar.WEEK_OF_YEAR, detalWeek);
      startOfDay(week);
      return getUTCTime(week.getTime());
   }

   /** Returns the end of the week (its last day, 23:59:59 local time) in UTC time. */
   public static String getWeekEnd(int detalWeek) {
      Calendar week = Calendar.getInstance();
      week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
      week.add(Calendar.WEEK_OF_YEAR, detalWeek);
      week.add(Calendar.DAY_OF_MONTH, 6);
      endOfDay(week);
      return getUTCTime(week.getTime());
   }

   /** Parses a time in the UTC format of this class ({@link #getDateFormat()}). */
   public static Date getDateByStandardFormat(String time) {
      SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
         return sdf.parse(time);
      } catch (java.text.ParseException e) {
         throw new IllegalArgumentException("not a time in the format " + DATEFORMAT + ": " + time, e);
      }
   }

   /** The time as local time with its offset, e.g. 2015-03-01 10:00:00.000+01:00. */
   public static String getTimestampWitTimezoneByDate(Date date) {
      return parseDateToString(date, "yyyy-MM-dd HH:mm:ss.SSSXXX");
   }

   /** 1970-01-01 00:00:00 UTC. */
   public static Date getTheBeginningOfEpoch() {
      return new Date(0L);
   }

   /** The beginning (00:00 local time) of the day a number of days before today. */
   public static Calendar getPastDaysBeginning(int days) {
      Calendar day = Calendar.getInstance();
      day.add(Calendar.DAY_OF_MONTH, -days);
      startOfDay(day);
      return day;
   }

   private static void startOfDay(Calendar day) {
      day.set(Calendar.HOUR_OF_DAY, 0);
      day.set(Calendar.MINUTE, 0);
      day.set(Calendar.SECOND, 0);
      day.set(Calendar.MILLISECOND, 0);
   }

   private static void endOfDay(Calendar day) {
      day.set(Calendar.HOUR_OF_DAY, 23);
      day.set(Calendar.MINUTE, 59);
      day.set(Calendar.SECOND, 59);
      day.set(Calendar.MILLISECOND, 0);
   }

   /**
    * The day of the date at the time of day given as text ("H", "HH:mm", optionally followed by AM
    * or PM), in milliseconds in the default time zone; a blank time gives the start of the day, a
    * null date 0.
    */
   public static long constructDateInMilliSeconds(Date date, String time) {
      if (date == null) {
         return 0;
      }
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      startOfDay(cal);
      if (time != null && time.trim().length() > 0) {
         String t = time.trim().toUpperCase();
         boolean pm = t.endsWith("PM");
         boolean am = t.endsWith("AM");
         if (pm || am) {
            t = t.substring(0, t.length() - 2).trim();
         }
         int colon = t.indexOf(':');
         int hours = Integer.parseInt(colon < 0 ? t : t.substring(0, colon).trim());
         int minutes = colon < 0 ? 0 : Integer.parseInt(t.substring(colon + 1).trim());
         if (pm && hours < 12) {
            hours += 12;
         } else if (am && hours == 12) {
            hours = 0;
         }
         cal.set(Calendar.HOUR_OF_DAY, hours);
         cal.set(Calendar.MINUTE, minutes);
      }
      return cal.getTimeInMillis();
   }

   /**
    * The text read strictly with the SimpleDateFormat pattern in the default time zone; null,
    * or text not in the pattern, gives null.
    */
   public static Calendar parseToDate(String text, String pattern) {
      if (text == null) {
         return null;
      }
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      format.setLenient(false);
      java.text.ParsePosition pos = new java.text.ParsePosition(0);
      Date date = format.parse(text.trim(), pos);
      if (date == null || pos.getIndex() != text.trim().length()) {
         return null;
      }
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      return cal;
   }
}
