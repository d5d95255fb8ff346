/*
 * Formats and parses timestamps in the yyyy-MM-dd HH:mm:ss pattern through DateConverter, with HH
 * as a 24-hour clock. Formatting takes a Date or epoch milliseconds, and toDateWithShortFormat
 * parses date-only text instead.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.utility.misc.DateConverter;

import java.util.Date;

public class StandardDateFormatConverter {
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private StandardDateFormatConverter() {
    }

    public static String toString(Date date) {
        return DateConverter.toString(date, TIME_FORMAT);
    }
    
    public static String toString(long date) {
        return DateConverter.toString(new Date(date), TIME_FORMAT);
    }    

    public static Date toDateWithShortFormat(String date) {
        return DateConverter.toDate(date, "yyyy-MM-dd");
    }
    
    public static Date toDate(String date) {
        return DateConverter.toDate(date, TIME_FORMAT);
    }
}
