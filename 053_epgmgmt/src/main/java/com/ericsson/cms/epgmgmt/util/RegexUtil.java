package com.ericsson.cms.epgmgmt.util;

/**
 * Format the regex expression.
 *
 */
public final class RegexUtil {

    /***
     * Converts a user-friendly file name pattern to a Java-style regex: dots are escaped and '*' becomes '.*'.
     * 
     * @param fileName
     * @return javaStyleRegex
     */
    public static String toJavaStyleRegex(String fileName) {
        // Dots are escaped before '*' is replaced, so the '.' that '*' turns into stays a
        // wildcard. Example: "epg_*.xml" becomes "epg_.*\.xml".
        String name = fileName.replaceAll("\\.", "\\\\.");
        name = name.replaceAll("\\*", "\\.\\*");
        return name;
    }

    /**
     * Converts a Java-style regex back to the user-friendly file name pattern.
     * 
     * @param fileName
     * @return readable pattern
     */
    public static String toReadableStyle(String fileName) {
        // Reverses toJavaStyleRegex: "epg_.*\.xml" first becomes "epg_.*.xml", then "epg_*.xml".
        String name = fileName.replaceAll("\\\\.", "\\.");
        name = name.replaceAll("\\.\\*", "\\*");
        return name;
    }
}
