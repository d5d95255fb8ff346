/*
 * Provides UTC calendars and timestamps from one UTC TimeZone, which a static initializer creates
 * and all calls share.
 */
package com.ericsson.cms.test.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    public static TimeZone TIME_ZONE_UTC;
    static{ TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");}

    private DateUtil(){}
    public static Calendar createUTCCalendar(){
        return Calendar.getInstance(TIME_ZONE_UTC);
    }
    public static String getUTCTimestamp(){
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Setting UTC keeps the text independent of the JVM's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        sdf.setTimeZone(TIME_ZONE_UTC);
        return sdf.format(new Date());
    }
}
