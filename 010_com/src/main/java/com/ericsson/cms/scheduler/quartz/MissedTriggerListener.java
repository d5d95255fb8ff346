/*
 * Quartz trigger listener that logs misfires: how many fire times were missed, and each one.
 * triggerMisfired gets a count from getMisFireCount, then walks forward from the trigger's next
 * fire time with getFireTimeAfter and logs one time per step. The count is derived by casting each
 * trigger to SimpleTrigger. The listener never vetoes a job and does nothing on fired or completed
 * events. QuartzScheduler registers it and attaches it by NAME to every trigger it creates.
 */
package com.ericsson.cms.scheduler.quartz;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

public class MissedTriggerListener implements TriggerListener {
    public static String NAME = "MissedTriggerListener";

    private static final Logger logger = Logger.getLogger(MissedTriggerListener.class);
    
    public String getName() {
        return NAME;
    }

    public void triggerComplete(Trigger trigger, JobExecutionContext ctx, int i) {
        // nothing to do here
    }

    public void triggerFired(Trigger trigger, JobExecutionContext ctx) {
        // nothing to do here
    }

    /**
     * Handling of missed triggers.
     * @param trigger for job execution.
     */
    public void triggerMisfired(Trigger trigger) {
        logger.info("Got misfire notification for trigger: " + trigger.getName() 
                    + " | job: " + trigger.getJobName());

        int missCount = getMisFireCount(trigger);
        
        Date startDate = trigger.getNextFireTime();
        logger.debug("Start date for missed triggers: " + startDate.toString());

        // Stops after missCount steps or once the trigger has no later fire time, so a zero or
        // negative count logs nothing.
        for (int index = 0; index < missCount && startDate != null; index++) {
            logger.info("Misfire at: " + startDate.toString());
            startDate = trigger.getFireTimeAfter(startDate);
        }
    }

    /**
     * Overwrites the date fields with fixed values and keeps the time of day, so comparing two
     * reset calendars compares only clock time. The passed calendar itself is changed and
     * returned.
     */
    private Calendar resetDate(Calendar cal) {
        cal.set(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, 1970);
        return cal;
    }

    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext jexctx) {
        return false;
    }

    /**
     * Function to check the miss count (how many times this time was missed).
     * @param trigger for job execution
     * @return number of times missed.
     */
    private int getMisFireCount(Trigger trigger) {
        SimpleTrigger strg = (SimpleTrigger) trigger;
        int missCount;

        // Three cases: the trigger has a previous fire time; it has never fired; or it has fired
        // but has no previous fire time recorded.
        if (strg.getPreviousFireTime() != null) {
            int fireCount = strg.computeNumTimesFiredBetween(trigger.getStartTime(), new Date());
            Calendar calStartTime = Calendar.getInstance();
            calStartTime.setTime(trigger.getStartTime());
            calStartTime = resetDate(calStartTime);
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(new Date());
            // Adds one firing when the start's time of day is before now's. For example, a start
            // at 08:00 and a current time of 09:30 add one.
            if (calStartTime.before(resetDate(calNow))) {
                fireCount++;
            }
            // Expected firings minus actual firings gives the number missed.
            missCount = fireCount - strg.getTimesTriggered();
        } else if (strg.getTimesTriggered() == 0) {
            // When the trigger has never fired, every fire time from the start up to now counts as
            // missed, with one added to that count.
            missCount = strg.computeNumTimesFiredBetween(trigger.getStartTime(), new Date()) + 1;
        } else {
            int times = strg.getTimesTriggered();
            Date d, start;
            d = start = trigger.getStartTime();
            // Steps times-1 fire times past the start to reach the latest time the trigger fired,
            // then counts fire times from there to now.
            for (int i = 0; i < times - 1; i++) {
                d = strg.getFireTimeAfter(start);
                start = d;
            }
            missCount = strg.computeNumTimesFiredBetween(d, new Date());
        }
        logger.debug("Job[" + trigger.getJobName() + "] was missed " + missCount + " time(s).");
        return missCount;
    }
}
