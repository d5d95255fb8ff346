package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.InvalidScheduleException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * BL - helper class - gets the start date and start date time based on date & time of job.
 *      based on job rule (... every number of weeks, ..., on date etc) computes run times
 */
public class TimerHelper {
    private static final String DEFAULT_TIME = "12:00 am";

    /**
     * SimpleDateFormat is not thread-safe; these shared static instances are used only under the class lock.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd h:mm a");

    static {
        DATE_FORMAT.setLenient(false);
        DATE_TIME_FORMAT.setLenient(false);
    }

    /**
     * Joins the date part with a "h:mm a" time such as "9:30 pm" and uses the default time zone;
     * any other format gives InvalidScheduleException.
     */
    public static synchronized Date getStartDateTime(Date date, String time) throws InvalidScheduleException {
        if(time == null || time.trim().length() == 0) {
            time = DEFAULT_TIME;
        }

        String dateStr = DATE_FORMAT.format(date);
        String dateTimeStr = dateStr + " " + time;
        try {
            return DATE_TIME_FORMAT.parse(dateTimeStr);
        } catch (ParseException e) {
            Map<String, String> reasons = new HashMap<String, String>();
            reasons.put("errInvalidSchedule", "Invalid schedule provided.");
            throw new InvalidScheduleException(reasons);
        }
    }
}
