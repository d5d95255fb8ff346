/*
 * Builds a ScheduleTime for a rule that repeats every N hours or minutes. It reads the count, the
 * unit and the time of day from rule params 1 to 3. It places the first run at that time on the
 * start date, or on today or tomorrow when the rule has none. It returns null when the count is
 * missing or zero.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * helper class to create a schedule to run job every N hours/mins from the rule's start date
 */
public class EveryNHourMins {

    private static long MSEC_IN_ONE_DAY = 86400000L;
    private static long MSEC_IN_ONE_HOUR = 3600000L;
    private static long MSEC_IN_ONE_MIN = 60000L;

    private static final Logger logger = Logger.getLogger(EveryNHourMins.class);


    public static ScheduleTime getTime(ScheduleRule rule ) {

        String numberOfHourMins = rule.getParam(1).getValue();
        String timeUnit = rule.getParam(2).getValue();
        String jobTime = rule.getParam(3).getValue();

        // Any unit other than "MINUTES", including null, falls back to hours.
        Long tUnitMsec = MSEC_IN_ONE_HOUR;
        if (TimeUnit.HOURS.name().equals(timeUnit)) {
            tUnitMsec = MSEC_IN_ONE_HOUR;
        } else if (TimeUnit.MINUTES.name().equals(timeUnit)) {
            tUnitMsec = MSEC_IN_ONE_MIN;
        }

        // Lets do some checking before we continue
        if (numberOfHourMins == null) {
            logger.error("Number of hours/mins not specified");
            return null;
        }

        if (Integer.parseInt(numberOfHourMins) == 0) {
            logger.error("Number of hours/mins cannot be 0");
            return null;
        }

        Date startDate = rule.getStartDate();
        Date now = new Date();
        // With no start date, the first run is placed on today at the job time.
        if (startDate == null) {
            startDate = now;
        }
        // Return the date/time with the job time
        Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);
        // Only when the rule has no start date and today's job time has passed does the first run
        // move a day ahead. If a DST change lies between the two dates, their offset difference is
        // subtracted to keep the same wall-clock time. For example, with offset 0 before and
        // 3600000 after, the shift is 86400000 − 3600000, which is 23 hours.
        if(rule.getStartDate() == null && jobStartDate.before(now)){
            long jobStartDateMillis = jobStartDate.getTime();
            jobStartDateMillis += MSEC_IN_ONE_DAY;

            Date newJobStartDate = new Date(jobStartDateMillis);
            long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(jobStartDate, newJobStartDate);
            if(timeOffset != 0)
                newJobStartDate.setTime((jobStartDateMillis - timeOffset));            
            jobStartDate = newJobStartDate;
        }

        // For example, count "15" with "MINUTES" gives 15 × 60000 = 900000 ms between runs.
        long periodicity = Long.parseLong(numberOfHourMins)
                * tUnitMsec;
        return new ScheduleTime(jobStartDate, rule.getEndDate(), periodicity );
    }
}
