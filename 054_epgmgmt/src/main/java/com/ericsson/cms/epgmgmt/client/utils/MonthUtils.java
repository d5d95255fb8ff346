/*
 * Turns a number into an English ordinal label, using a fixed map for 1 to 3 and a "th" suffix
 * otherwise: 2 gives "2nd", 4 gives "4th", 0 gives "0th".
 */
package com.ericsson.cms.epgmgmt.client.utils;

import java.util.HashMap;
import java.util.Map;

public final class MonthUtils {

  private static Map<Integer, String> monthMap = new HashMap<Integer, String>();

  static {
    monthMap.put(1, "1st");
    monthMap.put(2, "2nd");
    monthMap.put(3, "3rd");
  }

  public static String getMonth(int month) {
    String monthValue = monthMap.get(month);
    if (monthValue == null) {
      monthValue = month + "th";
    }
    return monthValue;
  }
}
