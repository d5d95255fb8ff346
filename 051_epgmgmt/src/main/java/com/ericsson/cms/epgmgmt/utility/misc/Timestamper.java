package com.ericsson.cms.epgmgmt.utility.misc;

/**
 * The class provides the current time as a timestamp string.
 * 
 */

public class Timestamper {
    /**
     * format.
     */
    private static String format = "yyMMddHHmmss";

    /**
     * The method returns the current time as a timestamp string.
     * 
     * @return string of current time
     */
    public static String now() {
        // Twelve digits with a two-digit year, e.g. yyMMddHHmmss.
        return DateConverter.toString(TimeProvider.getCurrentDate(), format);
    }

}
