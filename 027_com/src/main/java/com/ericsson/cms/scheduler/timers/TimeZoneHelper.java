package com.ericsson.cms.scheduler.timers;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * This class is a utility to help get the time offset when Daylight Saving Time
 * occurs in the default time zone for the running application.
 */
public class TimeZoneHelper {

    private static final Logger logger = Logger.getLogger(TimeZoneHelper.class);

    static {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        logger.info("Time Zone : " + tz.getDisplayName());
    }

    /**
     * Get the difference in Daylight Saving Time offset (in milliseconds) between two dates
     * in the default time zone. If only one of the dates falls within Daylight Saving Time,
     * a non-zero offset is returned, otherwise 0 is returned.
     *
     * e.g. If Daylight Saving Time ends Sunday, November 6, 2011 2:00 AM (EST)
     *   if curDate is 11/6/2011 12:30 AM and nextDate is 11/6/2011 2:30 AM (EST),
     *   then an hour offset would be returned
     *   if curDate is 11/5/2011 12:30 AM and nextDate is 11/6/2011 12:30 AM (EST),
     *   then 0 would be returned since both dates have the same Calendar.DST_OFFSET.
     *
     * @param curDate
     * @param nextDate
     * @return long
     */
    public static long getDLSTimeOffsetInDefaultTimeZone(Date curDate, Date nextDate) {
        // Calendar.getInstance() uses the JVM default time zone and locale, so results follow the
        // server's zone setting.
        Calendar cal = Calendar.getInstance();

        cal.setTime(curDate);
        int offset1 = cal.get(Calendar.DST_OFFSET);

        cal.setTime(nextDate);
        int offset2 = cal.get(Calendar.DST_OFFSET);

        // The result is positive when nextDate is in DST and curDate is not, and negative in the
        // reverse case. For a one-hour shift the magnitude is 3600000.
        return (offset2 - offset1);
    }

}
