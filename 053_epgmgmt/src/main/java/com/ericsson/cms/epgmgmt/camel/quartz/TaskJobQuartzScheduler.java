/*
 * Builds Quartz jobs and triggers for tasks, and Quartz fires them through SimpleJob. start()
 * loads the scheduler settings from a properties resource, starts the scheduler and schedules
 * every task from the task manager. Each enabled task becomes a durable job whose name comes from
 * its id, with cron triggers built from its trigger value. One-off runs use a separate job name
 * and a trigger that fires once, so they can exist beside the recurring job. The scheduler field
 * is shared state: null means not running, and every scheduling call depends on start() having set
 * it.
 */
package com.ericsson.cms.epgmgmt.camel.quartz;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.ScheduleException;
import com.ericsson.cms.epgmgmt.service.TaskJobScheduler;
import com.ericsson.cms.epgmgmt.utility.misc.ResourceUtil;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.camel.CamelContext;
import org.apache.camel.StartupListener;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class TaskJobQuartzScheduler implements TaskJobScheduler, StartupListener {
    public static final String EPG_QUARTZ_GROUP = "EPG";
    private static final Logger logger = Logger.getLogger(TaskJobQuartzScheduler.class);
    private static final String QUARTZ_PROPERTIES_FILE = "epgtask_quartz.properties";
    private static final long DEFAULT_DELAY = 10000; // milliseconds.
    private ITaskManager taskManager;
    private Scheduler scheduler = null;
    private ITaskJobExecutor taskExecutor;
    private IJobManager jobManager;
    /**
     * Can be injected through the setter; otherwise start() creates a default StdSchedulerFactory.
     */
    private StdSchedulerFactory schedulerFactory;

    @Override
    public void scheduleAllTask() {
        // The result of each scheduleTask call is ignored, so a task that cannot be scheduled does
        // not stop the tasks after it.
        for (Task task : this.taskManager.getTasks()) {
            scheduleTask(task);
        }
    }

    @Override
    public boolean scheduleTask(Task task) {
        if (!task.isEnabled()) {
            logger.info("Skipped the disabled Task" + task.getTaskIdPhase());
            return false;
        }

        // Because FREQUENCY is rejected here, MANUAL gives an empty list and unknown types give
        // null, only SCHEDULE tasks can produce triggers through this method.
        if (task.getTriggerType() == TaskTriggerTypeEnum.FREQUENCY) {
            logger.warn("Task trigger type" + task.getTriggerType().toString() + "is not supported!");
            return false;
        }

        Collection<Trigger> triggers = createTriggers(task);
        // No job is stored in these cases: null comes from an unhandled trigger type, and an empty
        // list from MANUAL or from cron values that are blank or cannot be parsed.
        if ((triggers == null) || (triggers.isEmpty())) {
            return false;
        }

        JobDetail jobDetail = createJobDetail(task);

        try {

            // Quartz accepts addJob without a trigger only for a durable job, which buildJobDetail
            // provides; replace=true overwrites a stored job of the same name with the new task
            // data.
            this.scheduler.addJob(jobDetail, true);

            // If one scheduleJob call fails, the job and any triggers scheduled before it stay in
            // place and the method returns false.
            for (Trigger trigger : triggers) {
                this.scheduler.scheduleJob(trigger);
            }

            return true;
        } catch (SchedulerException e) {
            logger.error("Scheduling task error:", e);
        }

        return false;
    }

    @Override
    public boolean scheduleOnceTask(Task task, Date startDate, Map<String, Object> params) {
        if (!task.isEnabled()) {
            logger.info("Skipped the disabled Task" + task.getTaskIdPhase());
            return false;
        }

        // No trigger type check here: a one-off run is allowed for any enabled task, including
        // MANUAL ones.
        Trigger trigger = createOnceTrigger(task, startDate);
        JobDetail jobDetail = createOnceJobDetail(task, params);

        try {
            this.scheduler.addJob(jobDetail, true);
            this.scheduler.scheduleJob(trigger);

            return true;
        } catch (SchedulerException e) {
            logger.error("Scheduling Task error:", e);
            return false;
        }
    }

    private JobDetail createJobDetail(Task task) {

        JobDetail job = buildJobDetail(getJobName(task.getId()));

        JobDataMap dataMap = job.getJobDataMap();
        dataMap.put("TASK", task);
        dataMap.put("ITaskJobExecutor", this.taskExecutor);

        return job;
    }

    private JobDetail createOnceJobDetail(Task task, Map<String, Object> params) {

        JobDetail job = buildJobDetail(getOnceJobName(task.getId()));

        JobDataMap dataMap = job.getJobDataMap();
        dataMap.put("TASK", task);
        dataMap.put("ITaskJobExecutor", this.taskExecutor);
        // The params are added last, so a key equal to TASK or ITaskJobExecutor would replace the
        // entry that SimpleJob reads.
        dataMap.putAll(params);

        return job;
    }

    private JobDetail buildJobDetail(String jobName) {

        // The group literal matches EPG_QUARTZ_GROUP. storeDurably keeps the job stored even when
        // no trigger points at it, for example after a one-off trigger has fired.
        JobDetail job = JobBuilder.newJob(SimpleJob.class).withIdentity(jobName, "EPG").storeDurably().build();

        return job;
    }

    /**
     * For task 42 the names are Job_42 and OnceJob_42, so each task has at most one recurring job
     * and one one-off job in the group.
     */
    private static String getJobName(long taskId) {
        return "Job_" + taskId;
    }

    private static String getOnceJobName(long taskId) {
        return "OnceJob_" + taskId;
    }

    private Collection<Trigger> createTriggers(Task task) {
        Collection<Trigger> triggers = null;
        switch (task.getTriggerType()) {
        case MANUAL:
            logger.info("Skipped the manual Task" + task.getTaskIdPhase());
            triggers = Collections.emptyList();
            break;
        case FREQUENCY:
            triggers = createFrequencyTrigger(task);
            break;
        case SCHEDULE:
            triggers = createCronTriggers(task);
            break;
        default:
            break;
        }

        return triggers;
    }

    private Collection<Trigger> createFrequencyTrigger(Task task) {
        Collection<Trigger> triggers = new ArrayList<Trigger>();
        String triggerName = getTriggerName(task);
        String triggerGroup = getTriggerGroup(task.getPartner());
        String jobName = getJobName(task.getId());

        Date startTime = getInitialTime(task);

        // The trigger value stands for seconds here.
        int intervalInSeconds = 1;

        try {
            // SECONDS.toSeconds returns its argument unchanged; checkedCast throws
            // IllegalArgumentException when the number does not fit in an int.
            intervalInSeconds = Ints.checkedCast(TimeUnit.SECONDS.toSeconds(Long.parseLong(task.getTriggerValue())));
        } catch (NumberFormatException nfe) {
            logger.warn(String.format("Skipped the trigger of Task%s because the trigger value is not numeric :%s", task.getTaskIdPhase(),
                    task.getTriggerValue()), nfe);
        }

        // A null end time means no end, and a repeat count of -1 makes the trigger repeat without
        // limit.
        triggers.add(buildSimpleTrigger(triggerName, triggerGroup, jobName, startTime, null, -1, intervalInSeconds));

        return triggers;
    }

    private static Trigger buildSimpleTrigger(String triggerName, String triggerGroup, String jobName, Date startTime, Date endTime, int repeatCount,
            int intervalInSeconds) {
        // The trigger sits in the partner's group, but the job it points to is always looked up in
        // group EPG.
        Trigger trigger = TriggerBuilder
                .newTrigger()
                .withIdentity(triggerName, triggerGroup)
                .forJob(jobName, "EPG")
                .startAt(startTime)
                .endAt(endTime)
                .withSchedule(
                        SimpleScheduleBuilder.simpleSchedule().withRepeatCount(repeatCount).withIntervalInSeconds(intervalInSeconds)).build();
        return trigger;
    }

    private Collection<Trigger> createCronTriggers(Task task) {
        // The trigger value stands for one or more cron expressions here, separated by '|'.
        if (StringUtils.isBlank(task.getTriggerValue())) {
            logger.warn("Skipped the trigger of the Task " + task.getTaskIdPhase() + " because the trigger value is blank");
            return Collections.emptyList();
        }

        Collection<Trigger> triggers = new ArrayList<Trigger>();
        String triggerName = getTriggerName(task);
        String triggerGroup = getTriggerGroup(task.getPartner());
        String jobName = getJobName(task.getId());

        // StringUtils.split treats adjacent separators as one, so "0 0 * * * ?||0 30 2 * * ?"
        // gives two expressions and no empty ones.
        String[] cronExps = StringUtils.split(task.getTriggerValue(), '|');
        for (int i = 0; i < cronExps.length; i++) {
            CronTriggerImpl trigger;
            String cronExp = cronExps[i];
            try {
                // The index suffix keeps names unique, e.g. Trigger_X_5_abc_0 and
                // Trigger_X_5_abc_1; a skipped expression still uses up its index, so the numbers
                // can have gaps.
                trigger = new CronTriggerImpl(triggerName + "_" + i, triggerGroup, jobName, "EPG", cronExp);
                triggers.add(trigger);
            } catch (ParseException pe) {
                logger.warn(String.format("Skipped the trigger of Task%s because of parsing error:%s", task.getTaskIdPhase(), cronExp), pe);
            }
        }

        return triggers;
    }

    // For a one-time run, we create a simple trigger that fires once.
    private Trigger createOnceTrigger(Task task, Date startDate) {
        String triggerName = getOnceTriggerName(task);
        String triggerGroup = getTriggerGroup(task.getPartner());
        String jobName = getOnceJobName(task.getId());

        // A repeat count of 0 with interval 0 fires once at startDate, in the same partner group
        // as the recurring triggers.
        return buildSimpleTrigger(triggerName, triggerGroup, jobName, startDate, null, 0, 0);
    }

    private String getTriggerGroup(Partner partner) {
        // For a partner of type P, id 7 and name news, this gives TriggerGroup_P_7_news.
        return "TriggerGroup_" + partner.getPartnerType().toString() + "_" + partner.getId() + "_" + partner.getName();
    }

    private String getTriggerName(Task task) {
        return "Trigger_" + task.getType().toString() + "_" + task.getId() + "_" + task.getName();
    }

    private String getOnceTriggerName(Task task) {
        return "OnceTrigger_" + task.getType().toString() + "_" + task.getId() + "_" + task.getName();
    }

    /**
     * The trigger value is read as seconds, as in createFrequencyTrigger.
     */
    private Date getInitialTime(Task task) {
        long recentRunning = this.jobManager.findRecentStartTime(task.getId());
        long now = new Date().getTime() + DEFAULT_DELAY;
        long frequency = TimeUnit.SECONDS.toMillis(Long.parseLong(task.getTriggerValue()));

        // Example: last start 100,000 ms, frequency 60,000 ms, now plus delay 150,000 ms; 160,000
        // >= 150,000, so the first run is at 160,000. With a last start of 0, or an interval
        // already past, the result is now plus the 10-second delay.
        if ((recentRunning != 0) && (recentRunning + frequency) >= now) {
            // This will ensure the Job can be run after the current time.
            return new Date(recentRunning + frequency);
        }

        return new Date(now);
    }

    @Override
    public void stopScheduleTask(long taskId) throws ScheduleException {
        try {
            // Quartz deleteJob also removes the job's triggers and returns false instead of
            // throwing when the job does not exist, so both names can be deleted even if only one
            // was stored.
            this.scheduler.deleteJob(new JobKey(getJobName(taskId), "EPG"));
            this.scheduler.deleteJob(new JobKey(getOnceJobName(taskId), "EPG"));
        } catch (SchedulerException se) {
            throw new ScheduleException(se);
        }
    }

    @Override
    public boolean isScheduling(long taskId) throws ScheduleException {

        try {
            // Only the recurring job is checked, so a pending one-off run alone counts as not
            // scheduling.
            List<? extends Trigger> triggers = this.scheduler.getTriggersOfJob(new JobKey(getJobName(taskId), "EPG"));
            return !CollectionUtils.isEmpty(triggers);
        } catch (SchedulerException se) {
            throw new ScheduleException(se);
        }
    }

    @Override
    public long getNextExecutionTime(long taskId) {
        long result = Long.MAX_VALUE;
        try {
            List<? extends Trigger> triggers = this.scheduler.getTriggersOfJob(new JobKey(getJobName(taskId), "EPG"));
            Date nextFireTime;
            // Example: triggers due at 5,000 and 3,000 ms give 3,000. With no triggers, or after a
            // SchedulerException, result stays Long.MAX_VALUE and 0 is returned.
            for (Trigger trigger : triggers) {
                nextFireTime = trigger.getNextFireTime();
                result = Math.min(result, nextFireTime.getTime());
            }

        } catch (SchedulerException e) {
            logger.error("Get next execution time error:", e);
        }

        return result == Long.MAX_VALUE ? 0 : result;
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    public void setTaskExecutor(ITaskJobExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Autowired
    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    @Override
    public void start() {
        if (this.schedulerFactory == null) {
            this.schedulerFactory = new StdSchedulerFactory();
        }

        // A second call while running returns at once, so the factory is not initialized again and
        // the tasks are not scheduled twice.
        if (this.scheduler != null) {
            logger.warn("The scheduler has started.");
            return;
        }
        try {
            Properties quartzProperties = new Properties();
            InputStream propertiesStream = ResourceUtil.getResourceAsFileStream(this.getClass(), "/" + QUARTZ_PROPERTIES_FILE);
            // The stream is closed in the finally block even when load fails.
            try {
                quartzProperties.load(propertiesStream);
            } finally {
                propertiesStream.close();
            }
            // The factory must be initialized with the properties before getScheduler, or it would
            // not use these settings.
            this.schedulerFactory.initialize(quartzProperties);
            this.scheduler = this.schedulerFactory.getScheduler();
            this.scheduler.start();
            // Runs only after the field is set, because scheduleTask calls this.scheduler.
            scheduleAllTask();
        } catch (SchedulerException e) {
            // Clearing the field keeps isRunning false and lets a later start() try again.
            this.scheduler = null;
            logger.error("Error happened while starting the EPG Task Scheduler", e);
        } catch (IOException e) {
            // A failure while loading the properties leaves the scheduler null, so no tasks are
            // scheduled.
            logger.error("Error happened while loading the " + QUARTZ_PROPERTIES_FILE, e);
        }
    }

    @Override
    @PreDestroy
    public void stop() {
        try {
            if (this.scheduler != null) {
                // The field is cleared after shutdown, so isRunning returns false and a later
                // start() is allowed.
                this.scheduler.shutdown();
                this.scheduler = null;
            }
        } catch (SchedulerException e) {
            logger.error("Error happened while shutting down the EPG Task Scheduler", e);
        }
    }

    @Override
    public boolean isRunning() {
        return this.scheduler != null;
    }

    @Override
    public void onCamelContextStarted(CamelContext context, boolean alreadyStarted) throws Exception {
        // start() runs only when the callback reports that the context had already started; a call
        // with false does nothing.
        if (alreadyStarted) {
            start();
        }

    }

    /**
     * Must be called before start() to take effect; once a factory is set, start() keeps it.
     */
    public void setSchedulerFactory(StdSchedulerFactory schedulerFactory) {
        this.schedulerFactory = schedulerFactory;
    }

}
