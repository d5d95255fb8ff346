/*
 * Builds a one-time ScheduleTime from a rule whose first parameter is a yyyy-MM-dd date and whose
 * second is a time of day, joined by TimerHelper.getStartDateTime. A missing or unparsable date
 * logs an error and returns null.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * BL - Computes run times and gets ScheduleTime for job rule: On Date.
 *
 */
public class OnDate {
    private static final Logger logger = Logger.getLogger(OnDate.class);
    private static final String JOB_RULE_DATE_FORMAT = "yyyy-MM-dd";

    public static ScheduleTime getTime(ScheduleRule rule) {
        //job date & job date param - first param
        String jobDate = rule.getParam(1).getValue();
        //job time param - second param
        String jobTime = rule.getParam(2).getValue();

        if(jobDate == null) {
            logger.error("Job date not specified.");
            return null;
        }

        try {
            SimpleDateFormat sf = new SimpleDateFormat(JOB_RULE_DATE_FORMAT);
            // Strict parsing rejects out-of-range fields, such as month 13 or day 30 in February,
            // instead of rolling them into later dates.
            sf.setLenient(false);
            Date jDate = sf.parse(jobDate);
            // A null or blank time becomes 12:00 am; a time not matching "h:mm a" throws
            // InvalidScheduleException, which this method does not catch.
            Date jobStartDate = TimerHelper.getStartDateTime(jDate, jobTime);
            return new ScheduleTime(jobStartDate);
        } catch (ParseException e) {
            logger.error("Error while getting time: " + e.toString());
            return null;
        }
    }
}
