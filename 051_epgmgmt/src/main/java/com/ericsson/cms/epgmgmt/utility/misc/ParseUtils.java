package com.ericsson.cms.epgmgmt.utility.misc;

public class ParseUtils {
    private ParseUtils() {
        
    }

    /**
     * Handle for Integer.parseInt. Return default value when exception.
     * @param valStr
     * @param defaultVal
     * @return parse result
     */
    public static int parseInt(String valStr, int defaultVal) {
        // A null or non-numeric string, surrounding spaces included, throws NumberFormatException
        // and yields defaultVal.
        try {
            return Integer.parseInt(valStr);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Handle for Long.parseLong. Return default value when exception.
     * @param valStr
     * @param defaultVal
     * @return parse result
     */
    public static long parseLong(String valStr, long defaultVal) {
        try {
            return Long.parseLong(valStr);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Handle for Float.parseFloat. Return default value when exception.
     * @param valStr  value text
     * @param defaultVal  default return float value
     * @return parse result
     */
    public static float parseFloat(String valStr, float defaultVal) {
        // Float.parseFloat trims whitespace, and null throws NullPointerException, which is also
        // caught here and yields defaultVal.
        try {
            return Float.parseFloat(valStr);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultVal;
        }
    }
    

}
