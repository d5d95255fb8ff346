/*
 * Converts between Date and date-only text in the yyyy-MM-dd pattern by delegating to
 * DateConverter, so formatting writes no time of day.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.utility.misc.DateConverter;

import java.util.Date;

public class ShortDateFormatConverter {
    private ShortDateFormatConverter() {
    }

    public static Date toDate(String date) {
        return DateConverter.toDate(date, "yyyy-MM-dd");
    }

    public static String toString(Date date) {
        return DateConverter.toString(date, "yyyy-MM-dd");
    }
}
