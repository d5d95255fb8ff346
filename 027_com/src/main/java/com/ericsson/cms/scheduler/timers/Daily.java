package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;

/**
 * BL - Computes run times and gets ScheduleTime for job rule: Daily.
 *
 */
public class Daily {


    /**
     * One day in milliseconds; daylight-saving changes are not taken into account, so the
     * wall-clock run time can shift by an hour.
     */
    private static long INTERVAL = 86400000; // 24 hours

    private static String MIDNIGHT = "12:00 am";

    public static ScheduleTime getTime(ScheduleRule rule) {
        //job time
        String time = rule.getParam(4).getValue();
        if(time == null || time.trim().length() == 0) {
            time = MIDNIGHT;
        }

        Date startDate = rule.getStartDate();
        Date now = new Date();
        if(startDate == null) {
            startDate = now;
        }

        //set job start date
        Date jobStartDate = TimerHelper.getStartDateTime(startDate, time);
        // Only when no start date was given is a time already passed today moved to tomorrow; an
        // explicit past start date is kept as is.
        if(rule.getStartDate() == null && jobStartDate.before(now)) {
            //increment the start date - means now falls after job start date
            long jobStartDateMillis = jobStartDate.getTime();
            jobStartDateMillis += INTERVAL;
            jobStartDate.setTime(jobStartDateMillis);
        }

        return new ScheduleTime(jobStartDate, rule.getEndDate(), INTERVAL);
    }

}
