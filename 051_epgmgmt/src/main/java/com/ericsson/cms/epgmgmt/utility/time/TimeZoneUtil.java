/*
 * Reports whether an ID exactly and case-sensitively matches one of the JVM's available time zone
 * IDs; null yields false.
 */
package com.ericsson.cms.epgmgmt.utility.time;

import java.util.TimeZone;

public class TimeZoneUtil {
    public static boolean validateTimeZone(String timeZoneId) {
        boolean isValid = false;
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.equals(timeZoneId)) {
                isValid = true;
                break;
            }
        }
        return isValid;
    }
}
