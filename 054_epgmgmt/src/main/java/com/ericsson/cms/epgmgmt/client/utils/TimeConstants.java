/*
 * Gathers date and time pattern strings and duration constants shared across the client.
 */
package com.ericsson.cms.epgmgmt.client.utils;

public class TimeConstants {
  private TimeConstants() {

  }

  public static final String STARD_DATE = "yyyy-MM-dd";

  public static final String STARD_TIME = "HH:mm:ss";

  public static final String AM_CLOCK_12_SHARP = "12:00 AM";
  
  /**
   * The leading space is part of the pattern and appears in formatted output; STANDARD_HH_MM
   * likewise ends with a space.
   */
  public static final String STANDARD_12AM_DATE_TIME = " yyyy-MM-dd HH:mm";
  
  public static final String STANDARD_12AM_SHARP_DATE_TIME = "yyyy-MM-dd hh:00 a";
  
  public static final String SCHEDULE_DATE_TIP_HOUR = "HH:00";
  
  public static final String FULL_DATE_TIME_FROMAT = "yyyy-MM-dd HH:mm:ss";
  
  public static final String STANDARD_HH_MM = "HH:mm ";

  /**
   * Milliseconds, held as an int.
   */
  public static final int ONE_MINUTE = 60 * 1000;

  /**
   * Seconds, not milliseconds: 1800.
   */
  public static final long HALF_HOUR_IN_SECONDS = 30l * 60l;
  
  public static final String DEFAULT_SCHEDULE_TIMEZONE = "UTC";
}
