/*
 * Holds the date and time display patterns shared by the whole client in static fields and derives
 * combined patterns from them. setDisplayDateFormat and setDisplayTimeFormat change what every
 * later getter returns, while the standard patterns stay fixed and are used to parse and format
 * stored values through DateConvert.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import java.util.Date;

/** 
 * 设置系统的时间显示格式
 */
public class StandardDateFormatter {

  private static final String DEFAULT_DATEFORMAT = "yyyy-MM-dd";

  private static final String DEFAULT_TIMEFORMAT = "HH:mm:ss";

  // 标准用于显示的格式XXXX-XX-XX
  private static String displayStandardDateformat = DEFAULT_DATEFORMAT;

  // 标准用于显示的时间格式XX:XX:XX
  private static String displayStandardTimeformat = DEFAULT_TIMEFORMAT;

  private StandardDateFormatter() {
    // do nothing
  }

  /**
   * 外部调用设置
   */
  public static void setDisplayDateFormat(String dateFormat) {
    displayStandardDateformat = dateFormat;
  }

  public static void setDisplayTimeFormat(String timeFormat) {
    displayStandardTimeformat = timeFormat;
  }

  public static String getDisplayDateFormat() {
    return displayStandardDateformat;
  }

  public static String getDisplayTimeFormat() {
    return displayStandardTimeformat;
  }

  /**
   * With the defaults this gives "yyyy-MM-dd HH:mm:ss".
   */
  public static String getDisplayDateTimeFormat() {
    return displayStandardDateformat + " " + displayStandardTimeformat;
  }

  public static String getGuideDateFormat() {

    // "EEEE " puts the full weekday name before the display date.
    return "EEEE " + displayStandardDateformat;
  }

  public static String getDisplay24HourSharpDateTime() {

    // Minutes are fixed at 00, so any time shows on the hour.
    return displayStandardDateformat + " " + "HH:00";
  }

  /**
   * Parses with the fixed standard pattern and reformats with the display patterns; blank input
   * returns "" without parsing.
   */
  public static String getDisplayDateTimeString(String dateString) {
    if (StringUtils.isBlank(dateString)) {
      return "";
    }
    Date date = DateConvert.parseDate(getStandardDateTimeFormat(),
        dateString);
    return DateConvert.formatDate(getDisplayDateTimeFormat(),date);
  }

  public static String getStandardDateString(Date date) {
    return DateConvert.formatDate(getStandardDateFormat(), date);
  }

  public static String getStandardDateTimeFormat() {
    return "yyyy-MM-dd HH:mm:ss";
  }

  public static String getStandardDateFormat() {
    return "yyyy-MM-dd";
  }
}
