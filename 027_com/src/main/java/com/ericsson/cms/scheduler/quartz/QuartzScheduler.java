/*
 * Wraps a Quartz scheduler that stores jobs under their numeric id and runs them through
 * QuartzCallback, with every operation except getJobInfo gated by the scheduler license. start()
 * picks one of two Quartz property files depending on TitleSearchWorkFactory.isOracle() and builds
 * the scheduler. It attaches MissedTriggerListener to the CMS trigger group and starts the
 * scheduler a minute later on a background thread. schedule, deleteSchedule, updateSchedule and
 * runNow add, remove or fire jobs, each with one regular trigger and possibly a run-now trigger,
 * while getFutureExecutions, getAllJobs and getJobInfo read that state back. All of them use the
 * scheduler field, which only start() sets and stop() clears, so start() must run first.
 */
package com.ericsson.cms.scheduler.quartz;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.authorization.ISchedulerLicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchWorkFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJB;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.impl.triggers.SimpleTriggerImpl;

@Service(objectName="Scheduler:service=com.ericsson.cms.scheduler.quartz.QuartzScheduler")
@Depends("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class QuartzScheduler implements IQuartzScheduler {

    private static final Logger logger = Logger.getLogger(QuartzScheduler.class);

    /**
     * group names for job and trigger
     */
    private static final String JOB_GROUP_NAME = "CMS";
    /**
     * Jobs and triggers share the group name CMS; the listener registration, every job and trigger
     * key, and getAllJobs all match on it.
     */
    private static final String TRIGGER_GROUP_NAME = "CMS";
    /**
     * Each job has at most one regular trigger, TRIGGER_<id>, and getFutureExecutions and
     * getJobInfo read only this one.
     */
    private static final String TRIGGER_PREFIX = "TRIGGER_";
    /**
     * Run-now triggers use a separate prefix so they never replace the regular trigger; deleting
     * the job removes them as well.
     */
    private static final String RUN_NOW_TRIGGER_PREFIX = "RUNNOW_TRIGGER_";

    /**
     * Config file names.
     */
    private static final String ORACLE_JOB_PROPERTIES_FILENAME = "com/ericsson/cms/scheduler/quartz/oracle.job.quartz.properties";
    private static final String POSTGRES_JOB_PROPERTIES_FILENAME = "com/ericsson/cms/scheduler/quartz/pg.job.quartz.properties";

    /**
     * Set by start() and set to null by stop(); the other methods use it without a null check, so
     * they need start() to have run.
     */
    private Scheduler scheduler;
    
	/**
	 * Checked and set under the instance lock, so repeated or concurrent start() calls build the
	 * scheduler only once.
	 */
	private boolean isStarted;
    
    @EJB
    private IScheduler s;

    @EJB
    private IWOScheduler wos;
    
    @EJB
    private ISchedulerLicenseManager schedulerLicenseManager;

    @Override
    public void start() {
        if (isSchedulerLicensed()) {
            synchronized(this) {
                if(isStarted) return;
                isStarted = true;
            }

            try {
                // StdSchedulerFactory loads the chosen properties file, and getScheduler builds
                // the scheduler and its job store from those settings.
                boolean isOracle = TitleSearchWorkFactory.isOracle();
                String dbType = isOracle ? "Oracle" : "Postgres";
                String configFile = isOracle ? ORACLE_JOB_PROPERTIES_FILENAME : POSTGRES_JOB_PROPERTIES_FILENAME;
                String msg = String.format("db type is %s, configure file is %s", dbType, configFile);
                logger.info(msg);
                SchedulerFactory sf = new StdSchedulerFactory(configFile);
                scheduler = sf.getScheduler();
            } catch (SchedulerException e) {
                throw new RuntimeException("Error while getting/starting com.ericsson.cms.scheduler: ", e);
            }
            if(scheduler == null) {
                String errorMsg = "Could not get com.ericsson.cms.scheduler from quartz com.ericsson.cms.scheduler factory.";
                throw new RuntimeException(errorMsg);
            }

            logger.debug("Will start the com.ericsson.cms.scheduler");
            // Starting is delayed one minute on a one-thread executor, so start() returns before
            // any trigger can fire; the shutdown() right after scheduling still lets that delayed
            // task run and then frees the thread.
            ScheduledExecutorService starter = Executors.newScheduledThreadPool(1);
            starter.schedule(new Runnable() {
                public void run() {
                    try {
                        //if the trigger listener has not already been added, do that.
                        if (scheduler.getListenerManager().getTriggerListener(MissedTriggerListener.NAME) == null) {
                            MissedTriggerListener triggerListener = new MissedTriggerListener();
                            scheduler.getListenerManager().addTriggerListener(triggerListener, GroupMatcher.triggerGroupEquals(TRIGGER_GROUP_NAME));
                        }
                        scheduler.start();
                        logger.debug("There you go. Started the Quartz standard com.ericsson.cms.scheduler.");
                    } catch (SchedulerException e) {
                        logger.error("Exception while starting the quartz scheduler", e);
                    }
                }
            }, 1, TimeUnit.MINUTES);
            starter.shutdown();
        } else {
            logger.info("Scheduler component is not licensed. QuartzScheduler will not start.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        try {
            if(scheduler != null) {
                // shutdown(true) waits for running jobs to finish; clearing the field afterwards
                // makes a second stop() do nothing.
                scheduler.shutdown(true);
                scheduler = null;
            }
        } catch (SchedulerException e) {
            logger.error("Failure stopping quartz scheduler, error: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Job 42, for example, is stored as job "42" in group CMS with trigger "TRIGGER_42";
     * scheduling an id that already has this trigger makes scheduleJob throw, which is why
     * updateSchedule deletes first.
     */
    public void schedule(long jobId, ScheduleTime time) {
        if (isSchedulerLicensed()) {
            String jobName = String.valueOf(jobId);
            // Now schedule each job.
            try {
                // set some attributes on the job.
                JobDetailImpl jobDetail = new JobDetailImpl(jobName, JOB_GROUP_NAME, QuartzCallback.class);
                // Quartz rejects addJob for a non-durable job that has no trigger, and durability
                // also keeps the job stored after a one-time trigger has fired; requestsRecovery
                // has Quartz re-run the job if the scheduler dies during an execution.
                jobDetail.setDurability(true);
                jobDetail.setRequestsRecovery(true);

                //set properties on the trigger.
                SimpleTriggerImpl trigger1;
                String triggerName = TRIGGER_PREFIX + jobName;
                // A periodic trigger repeats without limit every getRepeatInterval() milliseconds
                // from the start date and stops at the end date.
                if (time.isPeriodic()) {
                    logger.debug("Setting a periodic job starting at: " + time.getStartDate() + " every " + time.getRepeatInterval() + " msec.");
                    trigger1 = new SimpleTriggerImpl(triggerName, TRIGGER_GROUP_NAME, jobName,
                            JOB_GROUP_NAME, time.getStartDate(), time.getEndDate(),
                            SimpleTrigger.REPEAT_INDEFINITELY, time.getRepeatInterval());
                } else {
                    logger.debug("Setting a one time job for date: " + time.getStartDate());
                    //TODO: check if we need to handle end date for non periodic jobs
                    trigger1 = new SimpleTriggerImpl(triggerName, TRIGGER_GROUP_NAME, time.getStartDate());
                    trigger1.setJobName(jobName);
                    trigger1.setJobGroup(JOB_GROUP_NAME);
                }

                // On a misfire, Quartz moves the trigger to its next scheduled time after now,
                // keeping the remaining repeat count, instead of firing the missed runs.
                trigger1.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT);

                //schedule the job & trigger.
                scheduler.addJob(jobDetail,  true);
                scheduler.scheduleJob(trigger1);
                logger.debug("Done scheduling job: " + jobDetail.getName());
            } catch (Exception e) {
                logger.error("schedule error:" + e.getMessage(), e);
                throw new RuntimeException("Error while scheduling: " + jobName + ":", e);
            }
        } else {
            logger.info("Scheduler component is not licensed. Cannot schedule job.");
        }
    }

    public void deleteSchedule(long jobId) {
        if (isSchedulerLicensed()) {
            String jobName = String.valueOf(jobId);
            try {
                // A missing job is an error, so deleting an unscheduled id or deleting twice
                // throws; this RuntimeException is not a SchedulerException and passes the catch
                // below unchanged.
                if(scheduler.getJobDetail(new JobKey(jobName, JOB_GROUP_NAME)) == null) {
                    String errorMsg = "Scheduler did not find job: " + jobName + " hence cannot delete it.";
                    throw new RuntimeException(errorMsg);
                }
                // this will internally delete all associated triggers.
                scheduler.deleteJob(new JobKey(jobName, JOB_GROUP_NAME));
                logger.debug("Done deleting job: " + jobName);

            } catch (SchedulerException e) {
                throw new RuntimeException("Error while deleting job: " + jobName + ":", e);
            }
        } else {
            logger.info("Scheduler component is not licensed. Cannot delete job.");
        }
    }

    /**
     * Delete then re-add: the job must already exist or deleteSchedule throws, and if schedule
     * then fails the job stays removed; either failure is wrapped once more.
     */
    public void updateSchedule(long jobId, ScheduleTime time) {
        if (isSchedulerLicensed()) {    
            try {
                // delete the current schedule of the job
                deleteSchedule(jobId);

                //schedule the job again.
                schedule(jobId, time);
            } catch (Exception e) {
                logger.error("Error while updating job schedule", e);
                throw new RuntimeException("Error while updating job schedule: ", e);
            }
        } else {
            logger.info("Scheduler component is not licensed. Cannot update job.");
        }
    }

    /**
     * This implementation schedules a ONE TIME run of the associated job.
     */
    public void runNow(long jobId) {
        if (isSchedulerLicensed()) {
            String jobName = String.valueOf(jobId);

            // Fires once at the current time against the stored job; Quartz throws if the job was
            // never scheduled or if an earlier run-now trigger for it has not fired yet and so
            // still holds the name.
            SimpleTriggerImpl immediateRunTrigger = new SimpleTriggerImpl(RUN_NOW_TRIGGER_PREFIX + jobName,
                    TRIGGER_GROUP_NAME, new Date());
            immediateRunTrigger.setJobName(jobName);
            immediateRunTrigger.setJobGroup(JOB_GROUP_NAME);
            immediateRunTrigger.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT);

            try {
                scheduler.scheduleJob(immediateRunTrigger);
            } catch (SchedulerException e) {
                throw new RuntimeException("Error while scheduling run now trigger for job: " + jobName, e);
            }
        } else {
            logger.info("Scheduler component is not licensed. Cannot run job.");
        }
    }

    /**
     * Lists the regular trigger's fire times strictly after afterDate and up to afterDate plus
     * numHours; a job that is not found throws, a trigger that is missing gives an empty list, and
     * an unlicensed component gives an empty list.
     */
    public List<Date> getFutureExecutions(long jobId, Date afterDate, int numHours) {
        List<Date> fireTimes = new ArrayList<Date>();

        if (isSchedulerLicensed()) {
            String jobName = String.valueOf(jobId);

            try {
                JobDetail jobDetail = scheduler.getJobDetail(new JobKey(jobName, JOB_GROUP_NAME));

                if(jobDetail != null) {
                    String triggerName = TRIGGER_PREFIX + jobName;
                    Trigger trigger = scheduler.getTrigger(new TriggerKey(triggerName, TRIGGER_GROUP_NAME));

                    if (trigger == null) {
                        return fireTimes;
                    }

                    Date date = afterDate;
                    Date endDate = add(date, numHours);
                    // Example: a trigger every 6 hours from 00:00, afterDate 01:00 and numHours 12
                    // give an end of 13:00, so the list holds 06:00 and 12:00, and 18:00 ends the
                    // loop. A fire time equal to the end is kept, and numHours 0 gives no entries.
                    while(true) {
                        Date fireTime = trigger.getFireTimeAfter(date);
                        if ((fireTime == null) || fireTime.after(endDate)) {
                            break;
                        }

                        fireTimes.add(fireTime);
                        date = fireTime;
                    }
                } else {
                    String errorMsg = "Scheduler did not find job: " + jobName;
                    throw new RuntimeException(errorMsg);
                }

            } catch (SchedulerException e) {
                throw new RuntimeException("Error while getting future executions of job: " + jobName + ":", e);
            }
        } else {
            logger.info("Scheduler component is not licensed. QuartzScheduler will not start.");
        }

        return fireTimes;
    }

    /**
     * The names of the jobs in the CMS group (moved from the upgrade tool's copy, whose
     * Scheduler.cleanupQuartz calls it); none when unlicensed.
     */
    public String[] getAllJobs() {
        if (!isSchedulerLicensed()) {
            logger.info("Scheduler component is not licensed. Cannot list jobs.");
            return new String[0];
        }
        try {
            List<String> names = new ArrayList<String>();
            // Collects the names of all stored jobs in the CMS group, which are the decimal job
            // ids.
            for (JobKey key : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(JOB_GROUP_NAME))) {
                names.add(key.getName());
            }
            return names.toArray(new String[names.size()]);
        } catch (SchedulerException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The start, end, previous, next and final fire times of the job's trigger, for the log.
     */
    public String getJobInfo(String jobName) {
        // Reports only the regular trigger; Quartz returns null for times that do not apply, such
        // as the previous fire time before the first run, and these print as null.
        StringBuilder strb = new StringBuilder();
        try {
            Trigger trigger = scheduler.getTrigger(new TriggerKey(TRIGGER_PREFIX + jobName, TRIGGER_GROUP_NAME));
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

    /**
     * Adds whole hours on a default-time-zone calendar; a negative numHours moves backwards.
     */
    private Date add(Date date, int numHours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, numHours);
        return cal.getTime();
    }
    
    /**
     * A false result makes callers log and skip their work, while an InvalidLicenseException is
     * logged and rethrown, so the calling method fails instead of treating the component as
     * unlicensed.
     */
    private boolean isSchedulerLicensed() {
        boolean isSchedulerLicensed = false;
        try {
            isSchedulerLicensed = schedulerLicenseManager.isLicensed();
        } catch (InvalidLicenseException ile) {
            String errMsg = "Exception occurred getting Scheduler License : " + ile;
            logger.error(errMsg, ile);
            throw new RuntimeException(errMsg, ile);
        }
        return isSchedulerLicensed;
    }
}
