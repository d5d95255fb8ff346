/*
 * Turns an every-N-weeks rule into a repeating ScheduleTime whose first run is the given start
 * date at the job time and whose period is N times seven days. OnDayEveryNWeeks passes in the
 * start date, already moved to the chosen weekday; the rule supplies only the end date and whether
 * it had its own start date.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * BL : Computes run times and gets ScheduleTime for job rule: Every number of weeks
 *
 */
public class EveryNWeeks {
    private static int DAYS_IN_WEEK = 7;

    private static long MSEC_IN_ONE_DAY = 24*60*60*1000;
    
    private static final Logger logger = Logger.getLogger(EveryNWeeks.class);

    /**
     * numberOfWeeks must parse as an integer: null or 0 logs and returns null, while non-numeric
     * text throws NumberFormatException. For example, "2" gives 14 days and a period of 1209600000
     * ms.
     */
    public static ScheduleTime getTime(Date startDate, String jobTime, String numberOfWeeks,
            ScheduleRule scheduleRule) {

        if(numberOfWeeks == null) {
            logger.error("NumberOfWeeks is not specified.");
            return null;
        }

        int nWeeks = Integer.parseInt(numberOfWeeks);
        if(nWeeks == 0 ) {
            logger.error("NumberOfWeeks cannot be 0.");
            return null;
        }

        Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);

        int numberOfDays = (Integer.parseInt(numberOfWeeks) * DAYS_IN_WEEK);
        long periodicity = numberOfDays * MSEC_IN_ONE_DAY;

        // Only when the rule has no start date of its own and the computed time has passed is the
        // first run moved one full period ahead, e.g. 14 days for N=2.
        if(scheduleRule.getStartDate() == null && jobStartDate.before(new Date())) {
            //increment the start date - means now falls after job start date
            Calendar cal = Calendar.getInstance();
            cal.setTime(jobStartDate);
            cal.add(Calendar.DATE, numberOfDays);
            long jobStartDateMillis = cal.getTimeInMillis();
            jobStartDate.setTime(jobStartDateMillis);
        }

        return new ScheduleTime(jobStartDate, scheduleRule.getEndDate(), periodicity);
    }

}
