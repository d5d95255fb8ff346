package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * BL - Computes run times and gets ScheduleTime for job rule : Every number of days
 *
 */
public class EveryNDays {
    private static long MSEC_IN_ONE_DAY = 24*60*60*1000;
    private static final Logger logger = Logger.getLogger(EveryNDays.class);

    public static ScheduleTime getTime(ScheduleRule rule) {
        //number of days job-rule param
        String numberOfDays = rule.getParam(1).getValue();
        //job time
        String jobTime = rule.getParam(2).getValue();

        // Returns null for a missing or zero count; text that is not a number throws
        // NumberFormatException.
        if(numberOfDays == null) {
            logger.error("Number of days not specified");
            return null;
        }

        int nDays = Integer.parseInt(numberOfDays);
        if(nDays == 0 ) {
            logger.error("Number of days cannot be 0");
            return null;
        }

        Date startDate = rule.getStartDate();
        Date now = new Date();

        if(startDate == null) {
            startDate = now;
        }

        //set job start date
        Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);
        // Moves forward only one day, not N days, e.g. for every 3 days the first run is tomorrow,
        // not in three days.
        if(rule.getStartDate() == null && jobStartDate.before(now)) {
            //increment the start date - means now falls after job start date
            long jobStartDateMillis = jobStartDate.getTime();
            jobStartDateMillis += MSEC_IN_ONE_DAY;
            jobStartDate.setTime(jobStartDateMillis);
        }

        // Long math avoids int overflow, e.g. 30 days gives 2,592,000,000 ms.
        long periodicity = (Long.parseLong(numberOfDays) * (MSEC_IN_ONE_DAY));

        return new ScheduleTime(jobStartDate, rule.getEndDate(), periodicity);
    }
}
