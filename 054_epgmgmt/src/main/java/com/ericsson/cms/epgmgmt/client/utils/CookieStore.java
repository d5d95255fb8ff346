/*
 * Saves simple values as browser cookies through GWT's Cookies class and reads them back, either
 * as typed values or by selecting the stored value in a TypedListBoxWidget. Every value is kept as
 * text, so each store overload pairs with the reader or restore method that parses the same type.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.gwt.user.client.Cookies;

public class CookieStore {

  /**
   * Selects only when isNotBlank accepts the cookie value; otherwise the box keeps its current
   * selection.
   */
  public static void restoreFromCookie(TypedListBoxWidget<String> box, String key) {
    String storeValue = Cookies.getCookie(key);
    if (StringUtils.isNotBlank(storeValue)) {
      box.setSelectedItem(storeValue);
    }
  }

  public static void restoreFromCookieWithLongValue(TypedListBoxWidget<Long> box, String key) {

    String storeValue = Cookies.getCookie(key);
    // A cookie that does not parse as a long, such as "abc", is ignored and leaves the selection
    // unchanged.
    if (StringUtils.isNotBlank(storeValue)) {
      try {
        Long value = Long.parseLong(storeValue);
        box.setSelectedItem(value);
      } catch (NumberFormatException e) {
      }
    }

  }

  public static void restoreFromCookieWithIntegerValue(TypedListBoxWidget<Integer> box, String key) {

    String storeValue = Cookies.getCookie(key);
    if (StringUtils.isNotBlank(storeValue)) {
      try {
        Integer value = Integer.parseInt(storeValue);
        box.setSelectedItem(value);
      } catch (NumberFormatException e) {
      }
    }

  }

  public static void store(String key, long value) {
    Cookies.setCookie(key, Long.toString(value));
  }

  public static void store(String key, int value) {
    Cookies.setCookie(key, Integer.toString(value));
  }

  public static void store(String key, String value) {
    Cookies.setCookie(key, value);
  }

  public static void store(String key, boolean value) {
    Cookies.setCookie(key, value ? "true" : "false");
  }

  /**
   * Returns -1 for a missing, blank or unparseable cookie, so a stored -1 cannot be told apart
   * from no value; getLongValue follows the same rule.
   */
  public static int getIntValue(String key) {
    String storedValue = Cookies.getCookie(key);
    if (StringUtils.isNotBlank(storedValue)) {
      try {
        return Integer.parseInt(storedValue);
      } catch (NumberFormatException e) {
        return -1;
      }
    } else {
      return -1;
    }
  }

  public static long getLongValue(String key) {
    String storedValue = Cookies.getCookie(key);
    if (StringUtils.isNotBlank(storedValue)) {
      try {
        return Long.parseLong(storedValue);
      } catch (NumberFormatException e) {
        return -1;
      }
    } else {
      return -1;
    }
  }

  /**
   * Returns the raw cookie value with no blank check.
   */
  public static String getStringValue(String key) {
    String storedValue = Cookies.getCookie(key);
    return storedValue;
  }

  /**
   * Matches "true" case-sensitively, which is exactly what store(String, boolean) writes; "TRUE"
   * yields false.
   */
  public static boolean getBooleanValue(String key) {

    String str = Cookies.getCookie(key);
    return "true".equals(str);

  }
}
