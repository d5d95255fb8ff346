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
}
