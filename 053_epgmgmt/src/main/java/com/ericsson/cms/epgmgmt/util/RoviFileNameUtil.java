package com.ericsson.cms.epgmgmt.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper for extracting date information from Rovi file names.
 *
 */
public final class RoviFileNameUtil {
    /**
     * Get the first eight-digit date (yyyyMMdd) found in the file name.
     *
     * @param fileName
     * @return the date string, or an empty string if none is found
     */
    public static String getDateInfoInFileName(final String fileName) {
        // An empty string, not null, signals that no date was found.
        String theDate = "";

        // Matches the first run of eight digits anywhere, even inside a longer digit run:
        // "abc123456789" gives "12345678".
        Pattern p = Pattern.compile("\\d{4}\\d{2}\\d{2}");
        Matcher m = p.matcher(fileName);
        if(m.find()) {
            theDate = m.group(0);
        }

        return theDate;
    }

    private RoviFileNameUtil() {
    }
}
