/*
 * Turns loosely typed attribute values into booleans: a String is true only when it equals "true"
 * ignoring case, a Boolean gives its own value, and any other value gives false.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import java.util.Map;

public class AttributesUtils {

  /**
   * Constructor 
   *
   */
  private AttributesUtils() {
    // not permitted
  }

  /**
   * The default applies only to null; a non-null value of another type, such as an Integer 1,
   * still yields false.
   */
  public static boolean getBoolean(Object objVal, boolean defaultValue) {
    if (objVal == null) {
      return defaultValue;
    }

    return getBoolean(objVal);
  }

  public static boolean getBoolean(Object objVal) {
    if (objVal != null && objVal instanceof String) {
      String val = (String) objVal;
      return (val.equalsIgnoreCase("true"));
    } else if (objVal != null && objVal instanceof Boolean) {
      Boolean val = (Boolean) objVal;
      return (val);
    }
    return false;
  }

  /**
   * attributes must not be null; a missing key yields false.
   */
  public static boolean getBoolean(Map<String, Object> attributes, String key) {
    Object objVal = attributes.get(key);
    return getBoolean(objVal);
  }

}
