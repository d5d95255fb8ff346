package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.util.Day;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * BL - Computes run times and gets ScheduleTime for job rule: On Day Every Number of Weeks
 *
 */
public class OnDayEveryNWeeks {
    private static final Logger logger = Logger.getLogger(OnDayEveryNWeeks.class);

    public static String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";
    public static ScheduleTime getTime(ScheduleRule rule) {
        //get job data from job param
        //day of week
        String day = rule.getParam(1).getValue();
        //number of weeks
        String numberOfWeeks = rule.getParam(2).getValue();
        //time - hours & minutes
        String jobTime = rule.getParam(3).getValue();

        logger.debug("Initial job start date: " + rule.getStartDate());

        Date startDate = rule.getStartDate();
        Date now = new Date();

        if(startDate == null) {
            startDate = now;
        }

        // get start date nearest to the day of week
        Date jobStartDate = getClosestDay(startDate, day);

        logger.debug("Setting job start date to: " + jobStartDate.toString());

        return EveryNWeeks.getTime(jobStartDate, jobTime, numberOfWeeks, rule);
    }

    /**
     * Returns the first date on or after startDate that falls on the given day, keeping the time
     * of day. Assumes Day lists days Sunday first, so ordinal+1 matches Calendar.DAY_OF_WEEK.
     */
    private static Date getClosestDay(Date startDate, String day) {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        int startDay = c.get(Calendar.DAY_OF_WEEK);
        // An unknown day name throws IllegalArgumentException from valueOf.
        int d = Day.valueOf(day).ordinal()+1;
        if (startDay == d) {
            return startDate;
        }
        while (startDay != d) {
            c.add(Calendar.DATE, 1);
            startDay = c.get(Calendar.DAY_OF_WEEK);
        }
        return c.getTime();
    }
}
