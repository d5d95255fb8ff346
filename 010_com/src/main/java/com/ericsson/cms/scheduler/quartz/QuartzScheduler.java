/*
 * Wraps a Quartz Scheduler so that each schedule id maps to one durable job running QuartzCallback
 * and one SimpleTrigger, both named from the id in a single group. start creates and starts the
 * scheduler and registers MissedTriggerListener, which every trigger then reports misfires to. The
 * scheduling, deletion, lookup and listing methods dereference the scheduler field that start
 * sets, so they throw NullPointerException before start or after stop. schedule builds the job and
 * trigger from a ScheduleTime, updateSchedule deletes and rebuilds them, and getFutureExecutions
 * and getJobInfo find the trigger again by its prefixed name.
 */
package com.ericsson.cms.scheduler.quartz;

import com.ericsson.cms.scheduler.ScheduleTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/* Wraps the quartz scheduler for the logic that relies on it. */
public class QuartzScheduler {
    private static final Logger logger = Logger.getLogger(QuartzScheduler.class);
    
    /**
     * Jobs and triggers share one group. The job name is the schedule id as text and the trigger
     * name adds TRIGGER_PREFIX, so id 42 gives job 42 and trigger TRIGGER_42.
     */
    private static final String JOB_GROUP_NAME = "CMS";
    private static final String TRIGGER_GROUP_NAME = "CMS";
    private static final String TRIGGER_PREFIX = "TRIGGER_";
    private static final String JOB_PROPERTIES_FILENAME = "quartz-upgrade.properties";
    
    /**
     * Null until start succeeds, and null again after stop.
     */
    private Scheduler scheduler;
    
    /**
     * Starts the actual job com.ericsson.cms.scheduler so that previously scheduled jobs get triggered.
     */
    public void start() {
        // start quartz
        try {
            SchedulerFactory factory = new StdSchedulerFactory(JOB_PROPERTIES_FILENAME);
            this.scheduler = factory.getScheduler();
        } catch (SchedulerException e) {
            // A factory failure is rethrown unchecked, while a failure to register the listener or
            // start the scheduler is only logged. start can therefore return with the scheduler
            // set but not running.
            throw new RuntimeException("Error while getting/starting com.ericsson.cms.scheduler: ", e);
        }
        if (this.scheduler == null) {
            throw new RuntimeException("Could not get com.ericsson.cms.scheduler from quartz com.ericsson.cms.scheduler factory.");
        }
        try {
            // Checks by name first, because getScheduler can return an existing scheduler that
            // already has the listener.
            if(scheduler.getTriggerListener(MissedTriggerListener.NAME) == null){
                logger.debug("Missed trigger listener added");
                MissedTriggerListener lstnr = new MissedTriggerListener();
                scheduler.addTriggerListener(lstnr);
            }
            this.scheduler.start();
            logger.debug("There you go. Started the Quartz standard com.ericsson.cms.scheduler.");
        } catch (SchedulerException e) {
            logger.error("Exception while starting the quartz scheduler", e);
        }
    }

    /**
     * Stops the job com.ericsson.cms.scheduler.
     */
    public void stop() {
        try {
            if (this.scheduler != null) {
                // Waits for running jobs to finish. The field is cleared only if shutdown returns
                // normally.
                this.scheduler.shutdown(true);
                this.scheduler = null;
            }
        } catch (SchedulerException e) {
            logger.error("Failure stopping quartz scheduler, error: " 
                            + e.getLocalizedMessage(), e);
        }
        
    }

    /**
     * Creates a quartz schedule.
     * @param scheduleId id of schedule
     * @param schedule to be created
     */
    public void schedule(long scheduleId, ScheduleTime schedule) {
        String scheduleIdString = String.valueOf(scheduleId);
        
        try {
            JobDetail jobDetail = new JobDetail(scheduleIdString, JOB_GROUP_NAME, QuartzCallback.class);
            // The same job settings apply to one-time and periodic schedules: durable, so the job
            // stays stored without triggers, marked for recovery, and volatile.
            jobDetail.setDurability(true);
            jobDetail.setRequestsRecovery(true);
            jobDetail.setVolatility(true);

            SimpleTrigger simpleTrigger = null;
            String triggerName = TRIGGER_PREFIX + scheduleIdString;
            // A periodic schedule repeats every repeatInterval milliseconds from the start date
            // with no count limit and ends at the end date. A one-time schedule fires once at its
            // start date, and its job name and group must be set separately.
            if (schedule.isPeriodic()) {
                logger.debug("Setting a periodic job starting at: " + schedule.getStartDate()
                                + " every " + schedule.getRepeatInterval() + " msec.");
                simpleTrigger = new SimpleTrigger(triggerName, 
                                                TRIGGER_GROUP_NAME, 
                                                scheduleIdString, 
                                                JOB_GROUP_NAME, 
                                                schedule.getStartDate(), 
                                                schedule.getEndDate(), 
                                                SimpleTrigger.REPEAT_INDEFINITELY, 
                                                schedule.getRepeatInterval());
                
            } else {
                logger.debug("Setting a one time job for date: " + schedule.getStartDate());
                simpleTrigger = new SimpleTrigger(triggerName, 
                                                TRIGGER_GROUP_NAME, 
                                                schedule.getStartDate());
                simpleTrigger.setJobName(scheduleIdString);
                simpleTrigger.setJobGroup(JOB_GROUP_NAME);
                
            }
            // on misfire, reschedule to the next fire time with the remaining count
            simpleTrigger.setMisfireInstruction(4);
            simpleTrigger.setVolatility(true);
            // The trigger refers to the listener only by name, so it is notified only because
            // start registered a listener under that name.
            simpleTrigger.addTriggerListener(MissedTriggerListener.NAME);
            
            // addJob replaces any stored job with the same name. scheduleJob fails if a trigger
            // with this name already exists, which is why updateSchedule deletes first.
            scheduler.addJob(jobDetail, true);
            scheduler.scheduleJob(simpleTrigger);

            logger.debug("Done scheduling job: " + jobDetail.getName());
        } catch (Exception e) {
            throw new RuntimeException("Error while scheduling: " + scheduleIdString + ":", e);
        }
    }

    /**
     * Deletes the job of a schedule; fails if the job does not exist.
     * @param scheduleId - id of schedule to be deleted
     */
    public void deleteSchedule(long scheduleId) {
        String scheduleIdString = String.valueOf(scheduleId);
        try {
            // Checks that the job exists first, so a missing job raises an error. deleteJob also
            // removes the job's trigger.
            JobDetail jdt = scheduler.getJobDetail(scheduleIdString, JOB_GROUP_NAME);
            if (jdt == null) {
                String msg = "Scheduler did not find job: " + scheduleIdString 
                             + " hence cannot delete it.";
                throw new RuntimeException(msg);
            }
            
            scheduler.deleteJob(scheduleIdString, JOB_GROUP_NAME);
            logger.debug("Done deleting job: " + scheduleIdString);
        } catch (SchedulerException e) {
            throw new RuntimeException("Error while deleting job: " + scheduleIdString + ":", e);
        }
    }

    /**
     * Updates a previously created schedule ie. by first removing and then re-creating the schedule.
     * @param scheduleId - id of schedule to be updated
     * @param schedule - update schedule data
     */
    public void updateSchedule(long scheduleId, ScheduleTime schedule) {
        try {
            // If schedule throws after the delete succeeded, the old job is not restored. A
            // missing job makes the delete, and so the update, fail.
            deleteSchedule(scheduleId);
            schedule(scheduleId, schedule);
        } catch (Exception e) {
            throw new RuntimeException("Error while updating job schedule: ", e);
        }
    }

    /**
     * Function to get future executions of schedule.
     * @param scheduleId id of schedule
     * @param from date after which executions are looked up
     * @param maxHours number of hours after from to look ahead
     * @return list of execution times
     */
    public List<java.util.Date> getFutureExecutions(long scheduleId, Date from, int maxHours) {
        List<Date> execDates = new ArrayList<Date>();
        
        String scheduleIdString = String.valueOf(scheduleId);
        try {
            JobDetail jdt = scheduler.getJobDetail(scheduleIdString, JOB_GROUP_NAME);
            if (jdt == null) {
                String msg = "Scheduler did not find job: " + scheduleIdString;
                throw new RuntimeException(msg);
            }
            String triggerName = TRIGGER_PREFIX + scheduleIdString;
            Trigger trigger = scheduler.getTrigger(triggerName, TRIGGER_GROUP_NAME);
            // A job without its trigger yields an empty list rather than an error.
            if (trigger == null) {
                return execDates;
            }

            // Collects fire times strictly after from, one at a time, until none remain or the
            // next is past from plus maxHours. For example, with hourly firing on the hour, from
            // 10:15 and maxHours 2 give 11:00 and 12:00; 13:00 is past 12:15 and stops the loop.
            Date until = add(from, maxHours);
            boolean done = false;
            while (!done) {
                Date next = trigger.getFireTimeAfter(from);
                if (next == null || next.after(until)) {
                    done = true;
                } else {
                    execDates.add(next);
                    // Moving from to the last result advances the search so the loop ends. Only
                    // the parameter is reassigned; the caller's Date is left as it was.
                    from = next;
                }
            }
        } catch (SchedulerException e) {
            throw new RuntimeException("Error while getting future executions "
                            + "of job: " + scheduleIdString + ":", e);
        }
        return execDates;
    }

    public String[] getAllJobs() {
        try {
            return this.scheduler.getJobNames(JOB_GROUP_NAME);
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Expects a job name as returned by getAllJobs and finds its trigger by the same prefix rule.
     * Fire times that do not exist print as null.
     */
    public String getJobInfo(String jobName) {
        StringBuilder strb = new StringBuilder();
        try {
            
            String triggerName = TRIGGER_PREFIX + jobName;
            Trigger trigger = this.scheduler.getTrigger(triggerName, TRIGGER_GROUP_NAME);
            if (trigger == null) {
                return "No trigger Found.";
            }
            strb.append("Trigger - ");
            strb.append("Start Time: " + trigger.getStartTime());
            strb.append(" End Time: " + trigger.getEndTime());
            strb.append(" Previous Fire Time: " + trigger.getPreviousFireTime());
            strb.append(" Next Fire Time: " + trigger.getNextFireTime());
            strb.append(" Final Fire Time: " + trigger.getFinalFireTime());
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
        
        return strb.toString();
    }
    
    public void printAllJobs() {
        try {
            String[] jobNames = this.scheduler.getJobNames(JOB_GROUP_NAME);
            if (jobNames != null) {
                for (String name : jobNames) {
                    System.out.println(name);
                }
            }
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * A negative hoursToAdd puts the end before from, so getFutureExecutions then returns an empty
     * list.
     */
    private Date add(Date date, int hoursToAdd) {
        Calendar newCal = Calendar.getInstance();
        
        newCal.setTime(date);
        newCal.add(Calendar.HOUR, hoursToAdd);
        
        return newCal.getTime();
    }
}
