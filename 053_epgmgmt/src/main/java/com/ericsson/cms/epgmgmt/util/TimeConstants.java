/*
 * Date and time pattern strings and a one-minute duration, shared by classes using this interface.
 */
package com.ericsson.cms.epgmgmt.util;

public interface TimeConstants {
    public static final String AM_CLOCK_12_SHARP = "12:00 AM";

    public static final String STANDARD_12AM_DATE_TIME = "yyyy-MM-dd HH:mm";

    public static final String STANDARD_12AM_FULL_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";

    public static final String STANDARD_HH_MM = "HH:mm ";

    /**
     * 60 * 1000 = 60000 milliseconds.
     */
    public static final long ONE_MINUTE = 60 * 1000;
}
