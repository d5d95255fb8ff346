package com.ericsson.cms.epgmgmt.utility.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversion between dates and text in a SimpleDateFormat pattern, in the default time zone.
 */
public final class DateConverter {

    private DateConverter() {
    }

    /** The date as text; null gives null. */
    public static String toString(Date date, String format) {
        return date == null ? null : new SimpleDateFormat(format).format(date);
    }

    /**
     * Parses the text strictly (no lenient roll-over such as month 13).
     *
     * @throws IllegalArgumentException when the text does not match the pattern
     */
    public static Date toDate(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setLenient(false);
            return sdf.parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("'" + date + "' does not match the format " + format, e);
        }
    }

    /** As {@link #toDate(String, String)}, but null for text that is null or does not parse. */
    public static Date toDateWithQuiet(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            return toDate(date, format);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
