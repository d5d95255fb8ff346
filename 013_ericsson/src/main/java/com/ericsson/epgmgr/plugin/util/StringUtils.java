package com.ericsson.epgmgr.plugin.util;

/**
 * String helpers of the plugin API, so that plugins need no other library for them.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** The text without leading and trailing control characters and spaces; null stays null. */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}
