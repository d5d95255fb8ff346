package com.ericsson.cms.epgmgmt.camel.quartz;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.ScheduleException;
import com.ericsson.cms.epgmgmt.service.TaskJobScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * TaskJobQuartzScheduler is responsible for scheduling task and fire when it is time to fire.<p>
 * There are three task trigger types:
 * <ul>
 * <li>manual: user trigger the task manually</li>
 * <li>frequency: seconds of frequency (rejected by {@link #scheduleTask(Task)})</li>
 * <li>schedule: Cron expressions, a cron expression is a string comprised of 6 or 7 fields separated by white
 * space. When using the <code>trigger.value</code>, Only support the following format:
 * <table border="1">
 * <tr><td width="80%"> &#044; for multiple cron expression, should separate them by '|', such as:</td><td width="20%">'0 0 12 ? * WED'|'0 0 0 ? * *'</td></tr>
 * </table></li>
 * </ul>
 *
 */
public class TaskJobQuartzScheduler implements TaskJobScheduler {
	/** the scheduler group for EPG */
	public static final String EPG_QUARTZ_GROUP = "EPG";
    /** the default delay, in milliseconds */
    private static final long DEFAULT_DELAY = 10000;
	/** task manager */
	private ITaskManager taskManager;
	/** quartz scheduler */
	private Scheduler scheduler = null;
	/** Logger */
	private final Logger logger = Logger.getLogger(TaskJobQuartzScheduler.class);
	/** task executor */
	private ITaskJobExecutor taskExecutor;
    /** job manager **/
    private IJobManager jobManager;

    private StdSchedulerFactory schedulerFactory;

	@Override
	public void scheduleAllTask() {
		for (Task task : taskManager.getTasks()) {
			// for each task
            scheduleTask(task);
		}
	}

	@Override
    public boolean scheduleTask(Task task) {
		logger.debug("Scheduling for task[" + task.getName() + "(" + task.getId() + ")] of partner[" + task.getPartner().getName() + "]");
		if (!task.isEnabled()) {
			logger.info(String.format("Skipped the disabled task %s.", task.getName()));
			return false;
		}

		// FREQUENCY is rejected here, so createFrequencyTrigger and getInitialTime are never
		// reached from this path.
		if (task.getTriggerType() == TaskTriggerTypeEnum.FREQUENCY) {
			logger.warn(String.format("Task trigger type FREQUENCY is not supported!", task.getTriggerType().toString()));
			return false;
		}
		Collection<Trigger> triggers = createTriggers(task);
		// not to schedule a task with inavailable triggers
		if (triggers.isEmpty()) {
			return false;
        }
		// Create the job detail.
		JobDetail jobDetail = createJobDetail(task);
		try {
			// add the job
			scheduler.addJob(jobDetail, true);
			// schedule the triggers associated with the job
			for (Trigger trigger : triggers) {
				// If a later trigger fails, the job and any earlier triggers stay scheduled and
				// the method still returns false.
				scheduler.scheduleJob(trigger);
			}
			return true;
		} catch (SchedulerException e) {
			logger.error("Scheduling task error:", e);
		}
        return false;
	}

	@Override
    public boolean scheduleOnceTask(Task task, Date startDate, Map<String, Object> params) {
		logger.debug("Scheduling for task[" + task.getName() + "(" + task.getId() + ")] of partner[" + task.getPartner().getName() + "] once");
		if (!task.isEnabled()) {
			logger.info(String.format("Skipped the disabled task %s.", task.getName()));
			return false;
        }
		// Create the trigger.
		Trigger trigger = createOnceTrigger(task, startDate);
        // Create the job detail.
        JobDetail jobDetail = createOnceJobDetail(task, params);
		try {
			// add the job
			scheduler.addJob(jobDetail, true);
			// schedule the trigger associated with the job
			scheduler.scheduleJob(trigger);
			return true;
		} catch (SchedulerException e) {
			logger.error("Scheduling task error:", e);
		}
        return false;
	}

    /**
     * Create the job detail object for the task.
     *
     * @param task task
     * @return the job detail object
     */
	private JobDetail createJobDetail(Task task) {
		JobDetail job = new JobDetail(getJobName(task.getId()), EPG_QUARTZ_GROUP, SimpleJob.class);
        // set the data map
		JobDataMap dataMap = job.getJobDataMap();
		dataMap.put("TASK", task);
		dataMap.put("ITaskJobExecutor", taskExecutor);
		return job;
	}

    /**
     * Create the job detail object for the once task job.
     *
     * @param task task
     * @param params parameter map
     * @return the job detail object
     */
	private JobDetail createOnceJobDetail(Task task, Map<String, Object> params) {
		JobDetail job = new JobDetail(getOnceJobName(task.getId()), EPG_QUARTZ_GROUP, SimpleJob.class);
        // set the data map
		JobDataMap dataMap = job.getJobDataMap();
		dataMap.put("TASK", task);
		dataMap.put("ITaskJobExecutor", taskExecutor);
        // Params are added last, so a key named TASK or ITaskJobExecutor in params would replace
        // the entries put just above.
        dataMap.putAll(params);
		return job;
	}

	/**
	 * get the job name.
	 * @param taskId	the task id
	 * @return job name
	 */
	private String getJobName(long taskId) {
		return "Job_" + taskId;
	}

	/**
	 * get the once job name.
	 * @param taskId	the task id
	 * @return job name
	 */
	private String getOnceJobName(long taskId) {
		return "OnceJob_" + taskId;
	}

	/**
	 * create collection of trigger for given task.
	 * @param task	task
	 * @return collection of trigger.
	 */
	private Collection<Trigger> createTriggers(Task task) {
		Collection<Trigger> triggers = null;
		// A trigger type outside these cases leaves the result null, and scheduleTask would then
		// fail on isEmpty.
		switch (task.getTriggerType()) {
			case MANUAL:
				// ignore because all will trigger by user
				logger.info(String.format("Skipped the manual task %s", task.getName()));
				triggers = Collections.emptyList();
				break;
			case FREQUENCY:
				// create trigger of frequency.
				triggers = createFrequencyTrigger(task);
				break;
			case SCHEDULE:
				// create trigger by cron expression
				triggers = createCronTriggers(task);
				break;
            default:
		}
		return triggers;
	}

	/**
	 * create trigger for frequency.
	 * @param task	task
	 * @return collection of trigger.
	 */
	private Collection<Trigger> createFrequencyTrigger(Task task) {
		Collection<Trigger> triggers = new ArrayList<Trigger>();
		String triggerName = getTriggerName(task);
		String triggerGroup = getTriggerGroup(task.getPartner());
		String jobName = getJobName(task.getId());
		try {
            // create the simple trigger to start at the initial time, repeat forever every trigger value seconds
			triggers.add(new SimpleTrigger(triggerName, triggerGroup, jobName, EPG_QUARTZ_GROUP, getInitialTime(task), null, SimpleTrigger.REPEAT_INDEFINITELY,
					TimeUnit.SECONDS.toMillis(Long.parseLong(task.getTriggerValue()))));
		} catch (NumberFormatException e) {
			logger.warn(String.format("Skipped the trigger of task %s because the trigger value is not numeric :%s", task.getName(), task.getTriggerValue()), e);
		}
		return triggers;
	}

	/**
	 * create trigger for cron expression
	 * @param task	task
	 * @return collection of trigger.
	 */
	private Collection<Trigger> createCronTriggers(Task task) {
		if (StringUtils.isBlank(task.getTriggerValue())) {
			logger.warn(String.format("Skipped the trigger of the task %s because the trigger value is blank", task.getName()));
			return Collections.emptyList();
		}
		Collection<Trigger> triggers = new ArrayList<Trigger>();
		String triggerName = getTriggerName(task);
		String triggerGroup = getTriggerGroup(task.getPartner());
		String jobName = getJobName(task.getId());
		// Each part becomes its own trigger, named with its index, e.g. value "A|B" gives triggers
		// with suffixes _0 and _1. StringUtils.split drops empty parts, so "A||B" gives two
		// triggers, not three.
		String[] cronExps = StringUtils.split(task.getTriggerValue(), '|');
		for (int i = 0; i < cronExps.length; i++) {
			String cronExp = cronExps[i];
			try {
				triggers.add(new CronTrigger(triggerName + "_" + i, triggerGroup, jobName, EPG_QUARTZ_GROUP, cronExp));
			} catch (ParseException e) {
				// A bad expression is skipped while the other parts are still scheduled.
				logger.warn(String.format("Skipped the trigger of task %s because of parsing error:%s", task.getName(), cronExp), e);
			}
		}

		return triggers;
	}

    /**
     * Create trigger for the task which will only run once.
     *
     * @param task task
     * @param startDate start date
     * @return the trigger object
     */
    private Trigger createOnceTrigger(Task task, Date startDate) {
        String triggerName = getOnceTriggerName(task);
        String triggerGroup = getTriggerGroup(task.getPartner());
        String jobName = getOnceJobName(task.getId());
        // create the simple trigger which run once at specified start time
        return new SimpleTrigger(triggerName, triggerGroup, jobName, EPG_QUARTZ_GROUP, startDate, null, 0, 0L);
    }

	/**
	 * get the trigger group by partner.
	 * @param partner	partner
	 * @return trigger group.
	 */
	private String getTriggerGroup(Partner partner) {
		// The group includes the partner name, so renaming a partner changes the group that
		// triggers are stored under.
		return "TriggerGroup_" + partner.getPartnerType().toString() + "_" + partner.getId() + "_" + partner.getName();
	}


	/**
	 * get the trigger name by given task
	 * @param task	task
	 * @return	trigger name
	 */
	private String getTriggerName(Task task) {
		return "Trigger_" + task.getType().toString() + "_" + task.getId() + "_" + task.getName();
	}

    /**
     * get the once trigger name by given task
     *
     * @param task  task
     * @return  trigger name
     */
    private String getOnceTriggerName(Task task) {
        return "OnceTrigger_" + task.getType().toString() + "_" + task.getId() + "_" + task.getName();
    }

    /**
     * Get the initial time for the task to run.
     *
     * @param task task
     * @return the initial time
     */
    private Date getInitialTime(Task task) {
    	// get the most recent running time
    	long recentRunning = jobManager.findRecentStartTime(task.getId());
        // Even the earliest start lies DEFAULT_DELAY (10 s) in the future, which leaves time for
        // scheduling to finish before the first fire.
        long now = new Date().getTime() + DEFAULT_DELAY;
        long frequency = TimeUnit.SECONDS.toMillis(Long.parseLong(task.getTriggerValue()));
        // if the task is never executed or the next rerun should be later
        if (recentRunning == 0 || (recentRunning + frequency) < now) {
	        // could start ASAP
	        return new Date(now);
        }
        return new Date(recentRunning + frequency);
    }

	@Override
	public void stopScheduleTask(long taskId) throws ScheduleException {
		try {
			scheduler.deleteJob(getJobName(taskId), EPG_QUARTZ_GROUP);
			// Both the regular and the once job are removed, and deleting a job also removes its
			// triggers.
			scheduler.deleteJob(getOnceJobName(taskId), EPG_QUARTZ_GROUP);
			logger.debug("Stopping schedule for task[" + taskId + "]");
		} catch (SchedulerException e) {
			throw new ScheduleException(e);
		}
	}

	@Override
	public boolean isScheduling(long taskId) throws ScheduleException {
		try {
			// Only the regular job is checked; a pending once job alone does not count as
			// scheduling.
			Trigger[] triggers = scheduler.getTriggersOfJob(getJobName(taskId), EPG_QUARTZ_GROUP);
			return triggers != null && triggers.length > 0;
		} catch (SchedulerException e) {
			throw new ScheduleException(e);
		}
	}

	@Override
	public long getNextExecutionTime(long taskId) {
		long result = Long.MAX_VALUE;
		try {
			Trigger[] triggers = scheduler.getTriggersOfJob(getJobName(taskId), EPG_QUARTZ_GROUP);
			for (Trigger trigger : triggers) {
				// A trigger with no further fire time would make getNextFireTime return null and
				// fail here.
				result = Math.min(result, trigger.getNextFireTime().getTime());
			}
		} catch (SchedulerException e) {
			logger.error("Get next execution time error:", e);
		}
		// 0 is returned when no trigger exists or the lookup failed.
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

	/**
	 * start the scheduler.
	 */
	@PostConstruct
	public void start() {
        // A factory set beforehand through setSchedulerFactory is kept; otherwise the default one
        // is created.
        if (schedulerFactory == null) {
            // create the default scheduler factory
            schedulerFactory = new StdSchedulerFactory();
        }
        // Guards against a second start; the scheduler field is set only after the factory has
        // handed one out.
        if (scheduler != null) {
            logger.warn("The scheduler has started.");
            return;
        }
		try {
            Properties quartzProperties = new Properties();
            // The resource name is relative to this class's package. If it is missing, the stream
            // is null and load fails.
            InputStream propertiesStream = getClass().getResourceAsStream("epgtask_quartz.properties");
            try {
                quartzProperties.load(propertiesStream);
            } finally {
                propertiesStream.close();
            }
            // replace the default quartz properties with one for EPG.
            schedulerFactory.initialize(quartzProperties);
			// If start() throws, the field is cleared again in the catch below.
			scheduler = schedulerFactory.getScheduler();
			// start the schedule
			scheduler.start();
			// schedule all tasks
			scheduleAllTask();
		} catch (SchedulerException e) {
			scheduler = null;
			logger.fatal("Error happened while starting the EPG Task Scheduler", e);
		} catch (IOException e) {
            logger.fatal("Error happened while loading the epgtask_quartz.properties", e);
        }
	}

	/**
	 * stop the scheduler.
	 */
	@PreDestroy
	public void stop() {
		try {
            if (scheduler != null) {
                // The field is cleared after shutdown, so isRunning returns false and a later
                // start() is allowed.
                scheduler.shutdown();
                scheduler = null;
            }
		} catch (SchedulerException e) {
			logger.fatal("Error happened while shutting down the EPG Task Scheduler", e);
		}
	}

	@Override
	public boolean isRunning() {
		return scheduler != null;
	}


	/**
	 * set the schedulerFactory
	 * @param schedulerFactory  schedulerFactory
	 */
	public void setSchedulerFactory(StdSchedulerFactory schedulerFactory) {
		this.schedulerFactory = schedulerFactory;
	}
}
