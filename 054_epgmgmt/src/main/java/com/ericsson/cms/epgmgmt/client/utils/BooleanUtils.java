/*
 * Null-tolerant boolean tests: null counts as neither true nor false, so isTrue and isFalse both
 * return false for it.
 */
package com.ericsson.cms.epgmgmt.client.utils;

public class BooleanUtils {

  public static boolean isTrue(Boolean bool) {
    if (bool == null) {
      return false;
    } else {
      return bool;
    }
  }

  /**
   * The argument must be a Boolean or null, because it is cast; any other type throws
   * ClassCastException, and isFalse(Object) works the same way.
   */
  public static boolean isTrue(Object bool) {
    return isTrue((Boolean) bool);
  }

  public static boolean isTrue(String bool) {
    return bool != null ? bool.equalsIgnoreCase("true") : false;
  }

  public static boolean isFalse(Boolean bool) {
    if (bool == null) {
      return false;
    } else {
      return !bool;
    }
  }

  public static boolean isFalse(Object bool) {
    if (bool == null) {
      return false;
    }

    return !(((Boolean) bool).booleanValue());
  }

  /**
   * Unlike isTrue(String), this also accepts "yes" in any case.
   */
  public static boolean toBoolean(String str) {
    return "true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str);
  }
}
