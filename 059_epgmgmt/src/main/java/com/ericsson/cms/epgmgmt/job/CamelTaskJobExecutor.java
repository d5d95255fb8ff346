/*
 * Runs EPG task jobs on one daemon thread per node. startTask saves a new JobEntity, offers a
 * JobEntry to the cluster-wide queue from HazelcastManager and fires the pre-start handlers. The
 * executor thread polls that queue and rebuilds the job from the database. It takes a cluster lock
 * on the job's provider id, checks the run limit, the plugin jar and the disk space, creates a
 * Camel route, and then blocks until endJob signals it or the job reaches TRANSFER. endJob either
 * passes the job to the retry daemon or stamps its final status and fires the finish handlers; in
 * both cases it removes the route, wakes the waiting thread and drops the job from runningJobs.
 * Cancelling a task tries, in turn, this node's running jobs, the shared queue, and finally a
 * cluster topic message.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.message.TaskJobTopicMessage;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.dto.JobCommentsDto;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.exception.CreateJobFailedException;
import com.ericsson.cms.epgmgmt.job.data.JobEntry;
import com.ericsson.cms.epgmgmt.job.handler.JobStatusChangeHandler;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.ICamelManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.LifeCycle;
import com.ericsson.cms.epgmgmt.util.ApplicationContextWrapper;
import com.ericsson.cms.epgmgmt.util.JobCommentsUtil;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.io.FileUtils;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ThreadUtil;
import com.hazelcast.core.IExecutorService;
import com.hazelcast.core.Member;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Implements LifeCycle for start and stop, Runnable for the queue-polling loop, and
 * ApplicationContextAware so that alert and error texts can be looked up as context messages.
 */
public class CamelTaskJobExecutor implements LifeCycle, ITaskJobExecutor, Runnable, ApplicationContextAware {

    private final Logger logger = LoggerFactory.getLogger(CamelTaskJobExecutor.class);

    /**
     * Divisor applied to hazelcastDownCount in run(); it decides which IllegalStateException, seen
     * while Hazelcast is inactive, gets logged and ends the loop.
     */
    private static final int HAZELCAST_DOWN_ERROR_PRINT_INTERVAL = 100;

    //wait up to 5 seconds
    private static final int DEFAULT_LOCK_TIMEOUT = 5;

    /**
     * In milliseconds. Because each poll is bounded, pollJobEntry re-checks the stopped flag about
     * once a second.
     */
    private static final int POLL_WAITING_TIME = 1000;

    /**
     * Only SHUTDOWN_IMMEDIATELY does any work in gracefulShutdown; the other two strategies only
     * log a warning.
     */
    private static final ShutdownStrategy DEFAULT_SHUTDOWN_STRATEGY = ShutdownStrategy.SHUTDOWN_IMMEDIATELY;

    /**
     * Milliseconds that waitForJobToEnd allows each running job at shutdown.
     */
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 5000l;

    /**
     * Milliseconds slept between status reads in waitForJobToEnd.
     */
    private static final long DEFAULT_INTERVAL = 5000l;

    private static final String DEBUG_LOG_PRE = "executor-lock-debug **********";

    /**
     * Name of the step that is open while a job waits in the retry daemon.
     * getJobStatusWhenJobEnded only looks at steps newer than it.
     */
    private static final String RETRY_STEP_NAME = "Waiting For Retry";

    /**
     * Cluster-wide queue taken from hazelcastManager in start(); it is null until start has run.
     */
    private BlockingQueue<JobEntry> jobQueue;

    private List<PreEventHandler> preEventHandlers = new ArrayList<PreEventHandler>();

    private List<PostEventHandler> postEventHandlers = new ArrayList<PostEventHandler>();

    private boolean stopped = false;

    private IEPGMetadataManager epgMetadataManager;

    private ICamelManager camelManager;

    private HazelcastManager hazelcastManager;

    private Thread thread = null;

    private IJobManager jobManager;

    private IAlarmActivityLogManager activityLogger;

    /**
     * A copy-on-write list, so stopLocalJobForTask, isLocalJobCancellableForTask and shutdown can
     * iterate while the executor thread adds jobs and endJob removes them.
     */
    private List<IJob> runningJobs = new CopyOnWriteArrayList<IJob>();

    /**
     * Matches one "name(weight)" entry: group 1 is the step name, group 2 the integer weight.
     */
    private final Pattern jobStepsPattern = Pattern.compile("^(.*)\\((\\d+)\\)$");

    private List<JobStepWeight> ingestStepWeight;

    private List<JobStepWeight> exportStepWeight;

    /**
     * Serialises start, stop and gracefulShutdown against one another.
     */
    private final Lock runningLock = new ReentrantLock();

    private List<JobStatusChangeHandler> jobStatusChangeHandlers;

    private ITaskManager taskManager;

    private long shutdownTimeout = DEFAULT_SHUTDOWN_TIMEOUT;

    /**
     * In megabytes; isFolderSpaceEnough compares it with availSpaceM and rejects the job at or
     * below it.
     */
    private int folderSpaceCancelJobLimit = 500;

    /**
     * In gigabytes; isFolderSpaceEnough scales it by 1024 when the free space is reported in
     * megabytes.
     */
    private int folderSpaceWarnLimit = 2;

    private long interval = DEFAULT_INTERVAL;

    private ShutdownStrategy shutdownStrategy = DEFAULT_SHUTDOWN_STRATEGY;

    private String criticalStepNames;

    private JobRetryDaemon jobRetryDaemon;

    /**
     * Cluster queue of job ids. stopJobForTask offers the recent job's id and stopJob removes it.
     */
    private BlockingQueue<String> cancelJobQueue;

    /**
     * Owns every Condition in jobLockMap; both the await in the executor thread and the signalAll
     * in endJob must hold it.
     */
    private Lock jobRunningLock = new ReentrantLock();

    private TaskOrderRetriever taskOrderRetriever;

    private JobExecutionTimesValidator jobExeTimesValidator;

    /**
     * Maps a job id to the Condition the executor thread waits on; notifyComplete removes the
     * entry after signalling.
     */
    private ConcurrentHashMap<String, Condition> jobLockMap = new ConcurrentHashMap<String, Condition>();

    /**
     * Maps a task id to whether endJob has already signalled completion. addCamelRoute puts false
     * before creating the route, and notifyComplete puts true.
     */
    private Map<Long, Boolean> taskCompleteSignaledMap = new ConcurrentHashMap<Long, Boolean>();

    /**
     * Starts at -1, so the first increment in run() gives 0.
     */
    private int hazelcastDownCount = -1;

    private ConfigPropertiesService systemConfig;

    private ApplicationContextWrapper contextWrapper;

    @Override
    public void start() {
        runningLock.lock();
        try {
            if (isRunning()) {
                logger.warn("Try to start task job executor but it is running already.");
                return;
            }

            logger.info("Starting task executor ...");

            // stopped is reset and both queues are fetched again on every start, so a restart
            // after stop picks up the current Hazelcast structures.
            stopped = false;
            jobQueue = hazelcastManager.getJobQueue();
            cancelJobQueue = hazelcastManager.getCancelledQueue();

            // The executor thread is a daemon and runs this object's run loop.
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.setName("EPG-CamelTaskJobExecutor");
            thread.start();

            // The retry daemon runs on its own thread and re-offers entries that were handed to it
            // by addToRetryQueue.
            Thread retryThread = new Thread(jobRetryDaemon);
            retryThread.setName("EPG-Job-Retry-Daemon");
            retryThread.start();

            logger.info("Task executor started.");
        } finally {
            runningLock.unlock();
        }
    }

    @Override
    public void stop() {
        // gracefulShutdown runs first: it sets stopped, cancels running jobs according to the
        // strategy and interrupts the thread. The check below can then find the thread already
        // finished and only log a warning.
        gracefulShutdown();

        runningLock.lock();
        try {
            if (!isRunning()) {
                logger.warn("Try to stop task job executor ,but it is not running yet.");
                return;
            }

            logger.info("Stoping task executor");

            stopped = true;
            thread.interrupt();
        } finally {
            runningLock.unlock();
        }
    }

    public boolean isRunning() {
        // True only while the executor thread exists and has not yet returned from run().
        return thread != null && thread.isAlive();
    }

    @Override
    public void run() {
        // Loops until stopped. Any Exception is logged and the next job is polled, except for the
        // IllegalStateException case below.
        while (!stopped) {
            try {
                tryExecuteJob();
            } catch (IllegalStateException e) {
                if (!hazelcastManager.isActive()) {
                    // With the counter starting at -1, the first IllegalStateException seen while
                    // Hazelcast is inactive gives 0 % 100 == 0, which logs and breaks out of the
                    // loop. If Hazelcast is still active, the exception is swallowed and polling
                    // continues.
                    if (++hazelcastDownCount % HAZELCAST_DOWN_ERROR_PRINT_INTERVAL == 0) {
                        hazelcastDownCount = 0;
                        logger.error("The system meets critical issue. May need "
                                + "to reover it by restarting the system", e);
                        break;
                    }
                }
            } catch (Exception e) {
                logger.error("Executor execute task failed", e);
            }
        }
        logger.info("Task executor stopped.");
    }

    private void tryExecuteJob() {

        // pollJobEntry returns null only once stopped is set.
        JobEntry jobEntry = pollJobEntry();
        if (null == jobEntry) {
            return;
        }

        // A null job means loading failed and the entry has already been handed to the retry
        // daemon.
        IJob job = getJobByJobEntity(jobEntry);
        if (null == job) {
            return;
        }

        // stopJob saves the cancel flag and closes any open retry step; the job still goes on to
        // executeJob below.
        if( job.isCanceled() ){
            stopJob(job);
        }

        // The two flags are context keys copied from the entry's attributes by initJobInfo:
        // "is.recover" for recovery and "retry.count" for retries.
        if (isRecoverJob(job)) {
            handleRecoverJob(job);
        } else if (isRetryJob(job)) {
            handleRetryJob(job);
        }

        executeJob(jobEntry, job);
    }

    private void handleRetryJob(IJob job) {
        // Clears the error text and key saved before the retry and persists them, then closes the
        // "Waiting For Retry" step opened in retryJob.
        resetMessages(job);
        endRetryStep(job);
    }

    private void handleRecoverJob(IJob job) {
        // These keys were already written into the entity's comments JSON by addRecoverComments
        // when the job was rebuilt.
        job.getContext().remove("comments");
        job.getContext().remove("recovered.from");
    }

    private void resetMessages(IJob job) {
        job.getJobEntity().setErrorMessage("");
        job.getJobEntity().setErrorKey("");
        jobManager.update(job.getJobEntity());
    }

    /**
     * Any exception from addCamelRoute ends the job, including the JobExecutionException thrown
     * after validation or route creation fails. The no-arg exception has a null message, so
     * isBlank selects the job.cancelInternalError text.
     */
    private void executeJob(JobEntry jobEntry, IJob job) {
        try {
            addCamelRoute(jobEntry, job);
        } catch (Exception e) {
            logger.error(String.format("Error trying to execute job %s", job.getId()), e);
            String msg = StringUtils.isBlank(e.getMessage()) ? contextWrapper
                            .getMessage("job.cancelInternalError") : e.getMessage();
            logAndEndJob(job, msg);
        }
    }

    private void logAndEndJob(IJob job, String reason) {
        try {
            // The warning entry is queued before endJob, which then either retries the job or
            // records its final status.
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", reason,
                    PluginLogComponent.WORKFLOW));

            endJob(job);
        } catch (Exception e) {
            logger.error("error happen when trying to end job[" + job + "]", e);
        }
    }

    /**
     * This blocks the single executor thread, and the provider lock taken in addCamelRoute, until
     * endJob signals this job or the job reaches TRANSFER. The false flag is set before the route is
     * added, so an endJob arriving at any point is seen. The flag is re-read before every await, so
     * a signal sent before the first await is not lost. An interrupt ends the wait early.
     */
    private void waitUntilJobFinishOrJobAtTransfering(IJob job) {
        // The Condition is created and registered before the lock is taken. The while test unboxes
        // the flag, which addCamelRoute always puts before calling this method.
        String routeId = RouteBuilderUtils.getRouteId(job.getTask());
        Condition jobComplete = jobRunningLock.newCondition();
        this.jobLockMap.put(job.getId(), jobComplete);

        jobRunningLock.lock();
        try {
            // A timed-out await on a job whose status is not TRANSFER loops and waits again. For
            // example, a job still RUNNING after 5 s causes another 5 s wait.
            while (!this.taskCompleteSignaledMap.get(job.getTask().getId())) {
                try {
                    if (jobComplete.await(DEFAULT_LOCK_TIMEOUT * 1000, TimeUnit.MILLISECONDS)
                            || job.getJobEntity().getStatus() == JobStatusEnum.TRANSFER) {
                        logger.debug(DEBUG_LOG_PRE + "route status " + camelManager.getCamelContext().getRouteStatus(routeId));
                        logger.debug(DEBUG_LOG_PRE + "infligh repository size "
                                + camelManager.getCamelContext().getInflightRepository().size(routeId));
                        logger.debug(DEBUG_LOG_PRE + "job statue " + job.getJobEntity().getStatus());
                        logger.debug(DEBUG_LOG_PRE + "job done for " + job.getId() + ", quit self spin");
                        return;
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        } finally {
            jobRunningLock.unlock();
        }
    }

    /**
     * The retry daemon owns the entry from here on and is responsible for putting it back on the
     * job queue.
     */
    private void addToRetryQueue(JobEntry jobEntity) {
        jobRetryDaemon.addRetry(jobEntity);
    }

    private IJob getJobByJobEntity(JobEntry jobEntity) {
        IJob job = null;
        try {
            job = getJob(jobEntity);
        } catch (Exception e) {
            logger.error("Error when getting detail for job " + jobEntity.getKey(), e);
            // With no job available, fillInRetryInfo gets null and works only from the entry's
            // attributes. This method then returns null, so tryExecuteJob skips the entry.
            addToRetryQueue(JobRetryChecker.fillInRetryInfo(null, jobEntity));
        }
        return job;
    }

    /**
     * Interrupts are swallowed here. Only the stopped flag ends polling, which is why
     * gracefulShutdown sets it before interrupting the thread.
     */
    private JobEntry pollJobEntry() {
        while (!stopped) {
            JobEntry jobEntry = null;
            try {
                //wait for 1 second
                jobEntry = jobQueue.poll(POLL_WAITING_TIME, TimeUnit.MILLISECONDS);
                if (null == jobEntry) {
                    continue;
                }
            } catch (InterruptedException e) {
                //ignore
                continue;
            }
            logger.debug(DEBUG_LOG_PRE + "dequeue job id " + jobEntry.getKey());
            return jobEntry;
        }
        return null;
    }

    private void addCamelRoute(JobEntry jobEntry, IJob job) throws Exception {
        Task task = job.getTask();

        // Export tasks lock on the provider id that taskManager gives for the task, and other
        // tasks on their partner's id. The id is saved in the context as "provider.id" so that
        // unlockPartner can find it later.
        String providerId = task.isExportTask() ? taskManager.getExportTaskSpecifiedProviderId(task) : String.valueOf(task
                .getPartner().getId());
        job.getContext().put("provider.id", providerId);
        // The lock is cluster-wide and the call waits up to 5 seconds for it. The return happens
        // before the try, so no unlock is attempted on a lock that was not acquired.
        if (!tryLockOnProviderId(providerId)) {
            final String loginfo = "another task of the same provider " + providerId + " is running";
            logger.info(loginfo);
            retryJobForProviderRunning(jobEntry, job);
            return;
        }

        try {
            logger.debug(DEBUG_LOG_PRE + " acquired partner " + providerId + "'s lock");
            updateJobIPInfo(job);
            // cancelJob calls endJob itself; the finally block still releases the provider lock.
            if (jobExeTimesValidator.haveExceededTimesLimit(task)) {
                cancelJob(job, getCancelAlertMsg());
                return;
            }
            // On failure, validation marks the job failed and throws, and executeJob then ends the
            // job.
            validateJobExecutionConditions(job);
            // Putting false before the route exists means an endJob that arrives during route
            // creation turns the flag true, and the wait below returns at once.
            this.taskCompleteSignaledMap.put(job.getTask().getId(), false);
            addRouteImpl(job);
            logger.debug(DEBUG_LOG_PRE + " succeed in creating job ");
            logger.info("succeed in creating job " + job.getId());
            runningJobs.add(job);
            // The provider lock stays held during this wait, so every other task of the same
            // provider fails its tryLock and is retried until this job finishes or reaches
            // TRANSFER.
            waitUntilJobFinishOrJobAtTransfering(job);
        } finally {
            unlockPartner(job);
        }
    }

    private String getCancelAlertMsg() {
        return contextWrapper.getMessage("task.exceed.maxmimum.runs");
    }

    private void retryJobForProviderRunning(JobEntry jobEntry, IJob job) {
        // When retries are used up, the job is logged with the task id and the
        // "maximium.retry.count" context value and then stopped. Otherwise the same entry goes
        // back through retryJob.
        if (JobRetryChecker.isRunningOutOfRetry(job)) {
            final String msg = contextWrapper.getMessage("task.exceed.retry.and.canceled",
                    job.getTask().getTaskIdPhase(), job.getContext().get("maximium.retry.count"));
            writeActivityLog(job.getTask(), msg, PluginLogSeverity.WARNING);
            stopJob(job);
        } else {
            retryJob(job, jobEntry);
        }
    }

    private void updateJobIPInfo(IJob job) {
        // Records which cluster member runs the job; isClusterCancellable later uses runOn to find
        // that member. The value is persisted by the jobManager.update in addRouteImpl.
        job.getJobEntity().setRunOn(hazelcastManager.getLocalIpAddressFromClusterList());
    }

    private boolean tryLockOnProviderId(String providerId) throws InterruptedException {
        logger.debug("before try lock provider id " + providerId);
        boolean lockResult = hazelcastManager.getPartnerLock(providerId).tryLock(DEFAULT_LOCK_TIMEOUT, TimeUnit.SECONDS);
        logger.debug("lock provider id " + providerId + " return ");
        return lockResult;
    }

    private void cancelJob(IJob job, String cancelMessage) {
        Task task = job.getTask();
        logger.warn(cancelMessage);
        writeActivityLog(task, cancelMessage, PluginLogSeverity.WARNING);
        // The message is kept as the error text. endJob then either retries the job or, since
        // isCanceled is now true, gives an in-progress job the CANCELD status.
        job.getJobEntity().setErrorMessage(cancelMessage);
        job.cancel();
        endJob(job);
    }

    private void validateJobExecutionConditions(IJob job) {
        Task task = job.getTask();
        // A null format skips the plugin-file check in existsTaskFormatFile.
        EpgFormat format = epgMetadataManager.getEpgFormat(task);
        if (!existsTaskFormatFile(task, format)) {
            cancelJobAsFailed(job, "ERR_NO_PLUGIN_FILE");
            throw new JobExecutionException();
        }
        if (!isFolderSpaceEnough(task)) {
            cancelJobAsFailed(job, "ERR_NOT_ENOUGH_SPACE");
            throw new JobExecutionException();
        }
    }

    private void addRouteImpl(final IJob job) {
        JobEntity jobEntity = job.getJobEntity();
        Task task = job.getTask();
        try {
            // A route still registered under this task's route id is removed before the new one is
            // created, because both use the same id.
            if (camelManager.getCamelContext().getRoute(RouteBuilderUtils.getRouteId(task)) != null) {
                logger.warn("There is another task job in camel context already.");
                camelManager.removeTaskRoute(task);
            }
            // The start date is persisted before the status becomes RUNNING and before the Camel
            // route exists.
            jobEntity.setStartDate(new Date());
            jobManager.update(jobEntity);
            job.setStatus(JobStatusEnum.RUNNING);
            camelManager.createTaskRoute(job);
        } catch (Exception e) {
            String msg = String.format("Error happens when executing the task %s in camel", task.getName());
            logger.error(msg, e);
            // The failure is wrapped and rethrown, so executeJob ends the job and the provider
            // lock is released in addCamelRoute's finally block.
            jobEntity.setErrorKey("ERR_UNKNOWN");
            job.setStatus(JobStatusEnum.FAILDED);
            throw new JobExecutionException(msg, e);
        }
    }

    private void cancelJobAsFailed(IJob job, String errorKey) {
        // Nothing is persisted here; endJob saves the error key and status when executeJob ends
        // the job.
        job.cancel();
        job.getJobEntity().setErrorKey(errorKey);
        job.setStatus(JobStatusEnum.FAILDED);
    }

    /**
     * Warn in the activity log and by email alert when the folder free space is low.
     * Reject the job when the folder free space is almost full.
     */
    private boolean isFolderSpaceEnough(Task task) {
        int warnLimit = folderSpaceWarnLimit;
        int downLimit = folderSpaceCancelJobLimit;

        // Free space is measured on the plugin library folder from the system config, whatever the
        // task.
        String folder = systemConfig.getPluginLibFolder();
        try {
            String infos[] = FileUtils.getFolderSpaceInfoByCommand(folder);
            // A failed or short result from the space command is treated as enough space, so the
            // job goes ahead.
            if (infos == null || infos.length < 4) {
                String msg = "Get the folder " + folder + " disk space information failure";
                logger.warn(msg);
                return true;
            }

            //infos[1] is the total space, infos[3] the available space, both in KB
            String totalSpaceStr = infos[1];
            String availSpaceStr = infos[3];

            // KB to GB. availSpaceM is in MB and is compared directly with
            // folderSpaceCancelJobLimit.
            float totalSpace = (float) Long.parseLong(totalSpaceStr) / 1024 / 1024;
            float availSpaceM = (float) Long.parseLong(availSpaceStr) / 1024;
            float availSpace = availSpaceM / 1024;
            String unit = "G";
            // Below 1 GB both the shown value and the warn limit switch to MB, so the warn test
            // compares like units. For example, 409600 KB gives 400 MB and a warn limit of 2048.
            if (availSpace < 1) {
                unit = "M";
                availSpace = availSpace * 1024;
                warnLimit = warnLimit * 1024;
            }

            //use BigDecimal to round the space values
            BigDecimal totalSpaceBD = BigDecimal.valueOf(totalSpace).setScale(2, BigDecimal.ROUND_UP);
            BigDecimal availSpaceBD = BigDecimal.valueOf(availSpace).setScale(2, BigDecimal.ROUND_UP);

            String msg =
                    String.format("The free space on the folder \"%s\" is %s. The total space is %sG. ", folder,
                            availSpaceBD.floatValue() + unit, totalSpaceBD.floatValue());
            logger.info(msg);

            // Negative sizes are treated as a failed read, and the job goes ahead.
            if (totalSpace < 0 || availSpace < 0) {
                logger.warn("Got the disk space information failure");
                return true;
            }

            // Warn band: above the cancel limit but at or below the warn limit. With the default
            // limits, 1572864 KB gives 1536 MB and 1.5 G, so a warning is logged and true is
            // returned.
            if (availSpaceM > downLimit && availSpaceBD.floatValue() <= warnLimit) {
                String warnInfo = "The free space on the folder \" " + folder + "\" is almost full. " + msg;
                writeActivityLog(task, warnInfo, PluginLogSeverity.WARNING);
                logger.warn(warnInfo);
                return true;
            }

            // At 400 MB against the default 500 MB limit, a critical log is written and false is
            // returned, so the job is failed with ERR_NOT_ENOUGH_SPACE.
            if (availSpaceM <= downLimit) {
                String warnInfo = "The free space on the folder \" " + folder + "\" is almost full. " + msg;
                warnInfo += "\nCancel current job.";
                logger.warn(warnInfo);
                writeActivityLog(task, warnInfo, PluginLogSeverity.CRITICAL);
                return false;
            }

            return true;
        } catch (Exception e) {
            String msg = "Get the folder " + folder + " disk space Information failure. \n" + e.getMessage();
            logger.warn(msg, e);
            return true;
        }
    }

    private boolean existsTaskFormatFile(Task task, EpgFormat format) {
        if (format == null) {
            // ignore it.
            return true;
        }
        String fileName = format.getJarName();
        // The jar name is used as a file path; a relative name resolves against the process
        // working directory, as java.io.File does.
        File pluginFile = new File(fileName);
        if (!pluginFile.exists()) {
            String info = String.format(
                    "Can not find the plugin file [%s],  Please check the Plugin file or reinstall this plugin.", fileName);
            info += "\nCancel current job.";
            writeActivityLog(task, info, PluginLogSeverity.CRITICAL);
            logger.warn(info);
            return false;
        }
        return true;
    }

    /**
     * Unchecked, so it can abort addCamelRoute after the job has been marked failed; executeJob
     * catches it and ends the job.
     */
    private static class JobExecutionException extends RuntimeException {
        private static final long serialVersionUID = -2658842422817149525L;

        public JobExecutionException() {

        }

        public JobExecutionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private void writeActivityLog(Task task, String info, PluginLogSeverity severity) {
        // A partner type equal to Provider, ignoring case, logs under INGEST; every other type
        // logs under PUBLISH.
        PluginLogComponent component =
                PartnerTypeEnum.Provider.toString().equalsIgnoreCase(task.getPartner().getPartnerType().toString())
                        ? PluginLogComponent.INGEST : PluginLogComponent.PUBLISH;
        activityLogger.log(severity, component, info, task.getPartner().getId(), task.getPartner().getPartnerType().toString());

        // Any severity other than INFORMATION is also queued as an email alert at the matching
        // level.
        if (severity != PluginLogSeverity.INFORMATION) {
            MessageEntryUtil.addMessage(new MessageEntry(MessageEntryUtil.getEmailAlertLevel(severity), "", info, component));
        }
    }

    @Override
    public IJob startTask(Task task) {
        // Starts with an empty parameter map, so the trigger time becomes now and the task order
        // is looked up.
        return startTask(task, new HashMap<String, Object>());
    }

    @Override
    public Job startTask(Task task, Map<String, Object> params) {

        // Both the executor thread and Camel must be running; each failing check is logged before
        // null is returned.
        if (!checkExecutorRunning()) {
            return null;
        }

        // When the run limit is exceeded, an alert is written, no entity is created and null is
        // returned.
        if (jobExeTimesValidator.haveExceededTimesLimit(task)) {
            String alertMsg = getCancelAlertMsg();
            logger.warn(alertMsg);
            writeActivityLog(task, alertMsg, PluginLogSeverity.WARNING);
            return null;
        }

        Job job = null;
        try {
            job = newJobForTask(task, params);
            // false means another node has already saved a job for this task, so nothing is queued
            // here.
            if (!jobManager.newJob(job.getJobEntity())) {
                logger.info("The job of task[{}] has been created by another node.", task.getName());
                return null;
            }

            // The queue entry holds the job id and a copy of params. A full queue makes offer
            // return false, so the job is saved as failed, but it is still returned and the start
            // event still fires.
            if (!jobQueue.offer(new JobEntry(job.getId(), new HashMap<String, Object>(params)))) {
                skipJob(job);
            }
        } catch (CreateJobFailedException e) {
            throw e;
        } catch (Exception e) {
            logger.warn("Cannot start job for task[" + task + "]", e);
            return null;
        }

        fireJobStartEvent(job);
        return job;
    }

    private Job newJobForTask(Task task, Map<String, Object> params) throws Exception {
        Job job = new Job(task, jobStatusChangeHandlers);

        initJobInfo(task, params, job);
        return job;
    }

    private void initJobInfo(Task task, Map<String, Object> params, Job job) throws Exception {
        // A "trigger.time" parameter must hold a Date; without it the trigger date is now.
        job.getJobEntity().setTriggerDate(params.containsKey("trigger.time")
                ? (Date) params.get("trigger.time") : new Date());
        job.setCriticalStepNames(criticalStepNames);
        // Only INGEST tasks get the ingest weights; every other task type gets the export weights.
        job.setStepWeight(task.getType() == TaskTypeEnum.INGEST ? ingestStepWeight : exportStepWeight);
        job.getContext().putAll(params);
        // A missing or empty "task.order" list is replaced with the order taken from
        // taskOrderRetriever.
        if (params.get("task.order") == null
                || CollectionUtils.isEmpty((List<?>) params.get("task.order"))) {
            job.getContext().put("task.order", taskOrderRetriever.getOrder(task));
        }
        addRecoverComments(params, job);
    }

    private void addRecoverComments(Map<String, Object> params, Job job) throws Exception {
        JobCommentsDto comments = new JobCommentsDto();

        if (params.containsKey("comments")) {
            comments.setComments((String) params.get("comments"));
        }

        if (params.containsKey("recovered.from")) {
            logger.info("A Job for Task[{}] is created on server [{}] to recover Job[{}]", new Object[] { job.getTaskName(),
                    hazelcastManager.getLocalServer().getSocketAddress().getAddress().getHostAddress(),
                    params.get("recovered.from") });

            comments.setRecoveredFrom(String.valueOf(params.get("recovered.from")));
        }

        // The comments JSON is always written, even when neither parameter is present.
        job.getJobEntity().setComments(JsonUtil.writeValue(comments));
    }

    private boolean checkExecutorRunning() {
        boolean result = true;
        if (!isRunning()) {
            logger.error("The task executor is not running.");
            result = false;
        }

        if (!camelManager.isCamelRunning()) {
            logger.error("The camel is not running.");
            result = false;
        }
        return result;
    }

    /**
     * The entity's error key is ERR_QUEUE_FULL and its error message the readable text. The finish
     * event fires here, before startTask fires the start event for the same job.
     */
    private void skipJob(Job job) {
        job.setStatus(JobStatusEnum.FAILDED);
        String errorMessage = "Skipped because the task queue reaches the maximum size.";
        job.getJobEntity().setErrorKey("ERR_QUEUE_FULL");
        job.getJobEntity().setErrorMessage(errorMessage);
        jobManager.update(job.getJobEntity());
        fireJobFinishEvent(job);

        logger.warn(errorMessage);
    }

    public void retryJob(IJob job, JobEntry jobEntry) {
        if (null == jobEntry) {
            // With no entry given, as when endJob retries, a new entry is built from the job id
            // and all of its context.
            jobEntry = new JobEntry(job.getId());
            jobEntry.getAttributes().putAll(job.getContext());
        }

        // QUEUING is persisted before the entry leaves this node, so status reads see the job as
        // still in progress.
        job.setStatus(JobStatusEnum.QUEUING);
        jobManager.update(job.getJobEntity());
        logger.warn("job {} add to retry queue", job.getId());

        JobRetryChecker.fillInRetryInfo(job, jobEntry);
        JobRetryChecker.clearRetryFlag(jobEntry);
        // The step opened here is closed by handleRetryJob when the entry comes back, or by
        // finishRetryStep if the job is stopped first.
        startRetryStep(job);
        addToRetryQueue(jobEntry);
    }

    private void startRetryStep(IJob job) {
        job.stepStart(RETRY_STEP_NAME);
    }

    private void endRetryStep(IJob job) {
        job.stepEnd(RETRY_STEP_NAME);
    }

    @Override
    public void endJob(IJob job) {
        // The cast means endJob accepts only Job instances.
        Job j = (Job) job;
        try {
            // On the retry path the end date, final status and finish event are skipped; the
            // finally block still runs.
            if (JobRetryChecker.needToRetryJob(j)) {
                retryJob(j, null);
            } else {
                j.getJobEntity().setEndDate(new Date());
                JobStatusEnum status = j.getJobEntity().getStatus();
                // Only a status still in progress is replaced; any other status already set is
                // kept.
                if (JobStatusEnum.isTaskStatusInProceeding(status)) {
                    j.setStatus(getJobStatusWhenJobEnded(j));
                }

                jobManager.update(j.getJobEntity());
                fireJobFinishEvent(j);
            }
        } finally {
            // Runs on both paths. signalAll needs jobRunningLock held, so the route is removed and
            // the waiting executor thread is woken under that lock.
            jobRunningLock.lock();
            try {
                camelManager.removeTaskRoute(j.getTask());
                notifyComplete(job);
                logger.debug(DEBUG_LOG_PRE + "jobLockMap size " + this.jobLockMap.size());
                logger.debug(DEBUG_LOG_PRE + "taskCompleteSignaledMap size " + this.taskCompleteSignaledMap.size());
            } catch (Exception e) {
                logger.error("Error occurs when ending Job. Caused by ", e);
            } finally {
                jobRunningLock.unlock();
            }
            // Removed outside the lock; the list is copy-on-write.
            this.runningJobs.remove(job);
        }
    }

    /**
     * Callers must hold jobRunningLock, as endJob does; signalAll on a ReentrantLock condition
     * throws IllegalMonitorStateException otherwise.
     */
    public void notifyComplete(IJob job) {
        if (job.getTask() != null) {
            // The flag is set first, so a call that comes before the condition is registered still
            // lets the executor's wait return at once.
            this.taskCompleteSignaledMap.put(job.getTask().getId(), true);
        }
        if (org.apache.commons.lang.StringUtils.isNotBlank(job.getId()) && this.jobLockMap.containsKey(job.getId())) {
            this.jobLockMap.get(job.getId()).signalAll();
            logger.debug(DEBUG_LOG_PRE + "released running lock for job " + job.getId());
            this.jobLockMap.remove(job.getId());
            logger.debug(DEBUG_LOG_PRE + "remove running lock for job " + job.getId());
        }
    }

    private void unlockPartner(Object providerId) {
        logger.debug(DEBUG_LOG_PRE + "unlocking partner " + providerId + "'s lock");
        hazelcastManager.getPartnerLock(String.valueOf(providerId)).unlock();
    }

    private void unlockPartner(IJob j) {
        // A null id means addCamelRoute never recorded a provider for this job, so nothing is
        // unlocked.
        Object partnerId = j.getContext().get("provider.id");
        if (partnerId == null) {
            return;
        }
        unlockPartner(partnerId);
    }

    private JobStatusEnum getJobStatusWhenJobEnded(Job job) {
        // Otherwise steps are scanned newest first, back to the most recent retry step. For
        // example, with steps A ok, B failed, Waiting For Retry, C ok, only C is checked, so the
        // result is COMPLETED.
        if (job.isCanceled()) {
            return JobStatusEnum.CANCELD;
        }
        for (int i = 1; i <= job.getSteps().size(); i++) {
            JobStep step = job.getSteps().get(job.getSteps().size() - i);
            if (step.getStepName().equals(RETRY_STEP_NAME)) {
                break;
            }
            if (step.getStatus() == JobStatusEnum.FAILDED) {
                return JobStatusEnum.FAILDED;
            }
        }
        return JobStatusEnum.COMPLETED;
    }

    @Override
    public void stopJob(IJob job) {
        // Marks the job cancelled and saves it but leaves the Camel route in place; the route is
        // removed when endJob runs.
        cancelJobQueue.remove(job.getId());
        job.cancel();
        finishRetryStep(job);
        jobManager.update(job.getJobEntity());
    }

    private void finishRetryStep(IJob job) {
        JobStep currentStep = ((Job) job).getCurrentStep();
        // Only an unfinished retry step that is still the current step is closed.
        if (null != currentStep && currentStep.getStepName().equals(RETRY_STEP_NAME) && null == currentStep.getEndDate()) {
            endRetryStep(job);
        }
    }

    @Override
    public boolean stopLocalJobForTask(long taskId) {
        boolean jobStopped = false;
        // Stops only the first running job of the task that it finds.
        for (IJob runningJob : runningJobs) {
            if (runningJob != null && runningJob.getTask().getId() == taskId) {
                stopJob(runningJob);
                logCancelInfo(runningJob);
                jobStopped = true;
                break;
            }

        }
        return jobStopped;
    }

    private boolean stopJobInCentralQueue(long taskId) {
        List<JobEntry> jobEntityList = new ArrayList<JobEntry>();
        // The whole shared queue is drained into a local list. The finally block puts back every
        // entry still in the list, including any not yet scanned when an exception stopped the
        // search.
        jobQueue.drainTo(jobEntityList);
        boolean jobStopped = false;
        try {
            Iterator<JobEntry> iterator = jobEntityList.iterator();
            while (iterator.hasNext()) {
                JobEntry jobEntry = iterator.next();
                IJob job = getJob(jobEntry);
                // Entries whose job is already cancelled are skipped; only the first uncancelled
                // match is stopped and left out of the re-queued entries.
                if (job.getTask().getId() == taskId && !job.isCanceled()) {
                    stopJob(job);
                    iterator.remove();
                    jobStopped = true;
                    break;
                }
            }
            return jobStopped;
        } catch (Exception e) {
            logger.error("Failed to stop job for task " + taskId, e);
        } finally {
            jobQueue.addAll(jobEntityList);
        }
        return jobStopped;
    }

    public void stopJobForTask(Task task) {
        IJob taskJob = getTaskJob(task);
        if (taskJob != null) {
            // The id of the task's most recent job is offered to the cancel queue before any stop
            // attempt.
            cancelJobQueue.offer(taskJob.getId());
        }
        // The shared queue is searched only when no local running job matched. The topic message
        // is published only when both searches fail, for the node that holds the job.
        if (!stopLocalJobForTask(task.getId()) && !stopJobInCentralQueue(task.getId())) {
            TaskJobTopicMessage message = new TaskJobTopicMessage(task.getId(), "Cancel");
            hazelcastManager.getTaskJobTopic().publish(message);
        }
    }

    public void setPreEventHandlers(List<PreEventHandler> preEventHandlers) {
        // The given list's contents are copied into this object's own list, so it must not be
        // null.
        this.preEventHandlers.clear();
        this.preEventHandlers.addAll(preEventHandlers);
    }

    public void setPostEventHandlers(List<PostEventHandler> postEventHandlers) {
        this.postEventHandlers.clear();
        this.postEventHandlers.addAll(postEventHandlers);
    }

    private void fireJobStartEvent(IJob job) {
        for (PreEventHandler jobHandler : preEventHandlers) {
            try {
                // A handler that throws is logged, and the remaining handlers still run.
                jobHandler.beforeJobStart(job);
            } catch (Exception ex) {
                logger.error("Error occurs when handling the starting event of the job:" + job.getId(), ex);
            }
        }
    }

    private void fireJobFinishEvent(IJob job) {
        for (PostEventHandler jobHandler : postEventHandlers) {
            try {
                // A handler that throws is logged, and the remaining handlers still run.
                jobHandler.afterJobDone(job);
            } catch (Exception ex) {
                logger.error("Error occurs when handling finishing event of the job:" + job.getId(), ex);
            }
        }
    }

    @Autowired
    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    @Autowired
    public void setCamelManager(ICamelManager camelManager) {
        this.camelManager = camelManager;
    }

    @Autowired
    public void setHazelcastManager(HazelcastManager hazelcastManager) {
        this.hazelcastManager = hazelcastManager;
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Required
    @Autowired
    public void setConfigPropertiesService(ConfigPropertiesService systemConfig) {
        this.systemConfig = systemConfig;
    }

    public boolean isCancellable(String jobId) {
        // A job with no stored entity counts as cancellable.
        JobEntity job = jobManager.getJob(jobId);
        if (job == null) {
            return true;
        }
        return isClusterCancellable(job);
    }

    private boolean isClusterCancellable(JobEntity job) {
        // If the member recorded in runOn is no longer in the cluster, the job counts as
        // cancellable.
        Member node = hazelcastManager.getMember(job.getRunOn());
        if (node == null) {
            return true;
        }

        CancellableChecker callable = new CancellableChecker(job.getId());

        // CancellableChecker runs on the member that runs the job, through the Hazelcast executor
        // service named "CancellableJobChecker".
        IExecutorService executorService = hazelcastManager.getHazelcastInstance().getExecutorService("CancellableJobChecker");

        Future<Boolean> future = executorService.submitToMember(callable, node);

        boolean result = false;

        try {
            // Waits at most 10 seconds. A timeout or any other failure leaves the result false and
            // logs the member's address, or "unknown" if it cannot be read.
            result = future.get(10L, TimeUnit.SECONDS);
        } catch (Exception ex) {
            String addr = null;
            try {
                addr = node.getSocketAddress().getAddress().getHostAddress();
            } catch (Exception e) {
                addr = "unknown";
                logger.debug(e.getMessage(), e);
            }
            logger.error("Error occurred while getting the plugin cancellable attribute from " + addr, ex);
        }

        return result;
    }

    @Override
    public Boolean isLocalJobCancellableForTask(String jobId) {
        // An unknown job id, or a running job with a null task, gives true.
        for (IJob runningJob : runningJobs) {
            if (runningJob.getTask() != null && org.apache.commons.lang.StringUtils.equals(runningJob.getId(), jobId)) {
                return runningJob.isCancellable();
            }
        }
        return true;
    }

    public IJob getTaskJob(long taskId) {
        Task t = taskManager.getTask(taskId);
        if (null == t) {
            // An unknown task id is an error here, whereas the Task overload returns null when no
            // job exists.
            throw new IllegalArgumentException("unable to find task:" + taskId);
        }

        return getTaskJob(t);
    }

    public IJob getTaskJob(Task task) {
        // Wraps the task's most recent stored job in a new Job; it gives null when the task has no
        // job.
        JobEntity jobEntry = jobManager.findRecentJob(task.getId());
        if (null != jobEntry) {
            IJob job = new Job(task);
            job.setJobEntity(jobEntry);
            return job;
        } else {
            return null;
        }
    }

    public void setIngestStepWeight(String ingestStepWeight) {
        this.ingestStepWeight = parseWeight(ingestStepWeight);
    }

    public void setExportStepWeight(String exportStepWeight) {
        this.exportStepWeight = parseWeight(exportStepWeight);
    }

    /**
     * Input must not be null. For "Parse(30),Map(70)" the list holds Parse with weight 30 starting
     * at 0 and Map with weight 70 starting at 30. Entries that do not match the pattern are
     * skipped.
     */
    private List<JobStepWeight> parseWeight(String ingestStepWeight) {
        List<JobStepWeight> list = new ArrayList<JobStepWeight>();
        String[] stepWeights = ingestStepWeight.split(",");
        int currentProgress = 0;
        for (String stepWeight : stepWeights) {
            Matcher m = jobStepsPattern.matcher(stepWeight);
            if (m.find()) {
                Integer weight = Integer.valueOf(m.group(2));
                list.add(new JobStepWeight(m.group(1), weight, currentProgress));
                currentProgress += weight;
            }
        }
        return list;
    }

    public void gracefulShutdown() {
        // A second call, or a call after stop, returns at once because stopped is already set.
        if (stopped) {
            return;
        }

        logger.info("Gracefully shutting down job executor");

        try {
            runningLock.lock();
            // stopped is set before the strategy runs, so the poll loop stops taking new entries
            // while running jobs are being cancelled.
            stopped = true;
            switch (shutdownStrategy) {
            case WAIT_FOR_CURRENT:
                waitForCurrent();
                break;
            case WAIT_FOR_ALL:
                waitForAll();
                break;
            case SHUTDOWN_IMMEDIATELY:
            default:
                shutdownImmediately();
            }

            // The interrupt breaks the executor thread out of its poll or its job wait.
            if (thread != null) {
                thread.interrupt();
            }

        } catch (Exception e) {
            logger.warn("error", e);
        } finally {
            runningLock.unlock();
        }

    }

    @Transactional(readOnly = true)
    public void shutdownImmediately() {
        // First pass: every running job is marked in its comments and cancelled.
        for (IJob runningJob : runningJobs) {
            if (runningJob == null) {
                continue;
            }
            logger.info("Canceling running job[{}]", runningJob.getId());
            JobCommentsUtil.updateComments(runningJob.getJobEntity(), "job.comments.running.while.shutdown");
            runningJob.cancel();
        }

        // Second pass: each job is given up to shutdownTimeout in turn, so the total wait grows
        // with the number of running jobs.
        for (IJob runningJob : runningJobs) {
            if (runningJob == null || org.apache.commons.lang.StringUtils.isBlank(runningJob.getId())) {
                continue;
            }
            if (!waitForJobToEnd(runningJob)) {
                logger.info("Cannot cancel job[{}] within [{}] seconds, forcely fail the job", runningJob.getId(), 5L);
            }
        }

        // The retry daemon is stopped only after every running job has ended or timed out.
        jobRetryDaemon.stop();
    }

    private boolean waitForJobToEnd(IJob runningJob) {
        // The status is re-read from the database each round. With a 12000 ms timeout and a 5000
        // ms interval, it is checked at 0, 5000 and 10000, then false is returned after about 15 s
        // of sleep.
        for (long waited = 0l; waited < shutdownTimeout; waited += interval) {
            JobEntity job = jobManager.getJob(runningJob.getId());
            if (!JobStatusEnum.isTaskStatusInProceeding(job.getStatus())) {
                return true;
            }
            logger.info("Job[{}] is not canceled yet, wait for another {} seconds", runningJob.getId(), interval / 1000l);
            ThreadUtil.sleepSilently(interval);
        }
        return false;
    }

    private void waitForCurrent() {
        logger.warn("WAIT_FOR_CURRENT shutdown strategy is not supported now!");
    }

    private void waitForAll() {
        logger.warn("WAIT_FOR_ALL shutdown strategy is not supported now!");
    }

    public void setJobStatusChangeHandlers(List<JobStatusChangeHandler> jobStatusChangeHandlers) {
        this.jobStatusChangeHandlers = jobStatusChangeHandlers;
    }

    public void setShutdownTimeout(long shutdownTimeout) {
        this.shutdownTimeout = shutdownTimeout;
    }

    public void setShutdownStrategy(ShutdownStrategy shutdownStrategy) {
        this.shutdownStrategy = shutdownStrategy;
    }

    public void setFolderSpaceCancelJobLimit(int folderSpaceCancelJobLimit) {
        this.folderSpaceCancelJobLimit = folderSpaceCancelJobLimit;
    }

    public void setFolderSpaceWarnLimit(int folderSpaceWarnLimit) {
        this.folderSpaceWarnLimit = folderSpaceWarnLimit;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    private IJob getJob(JobEntry jobEntry) throws Exception {
        // The entry key is the job id. A task that cannot be found throws, and callers treat that
        // as a failed load.
        JobEntity jobEntity = jobManager.getJob(jobEntry.getKey());
        Task t = taskManager.getTask(jobEntity.getTaskId());
        if (null == t) {
            throw new IllegalArgumentException("Task for job query from DB is null!");
        }
        // The entry attributes become the context through initJobInfo, which fills weights and
        // task order; the stored entity is set only afterwards.
        Job job = newJobForTask(t, jobEntry.getAttributes());
        job.setJobEntity(jobEntity);
        job.loadSteps();
        return job;
    }

    @Override
    public boolean stopJobById(String jobId) {
        // Builds a bare entry with only the id, so the rebuilt job's context holds just what
        // initJobInfo adds.
        JobEntry entry = new JobEntry(jobId);
        try {
            IJob job = getJob(entry);
            if (job != null) {
                logCancelInfo(job);
                stopJob(job);
            }
            // Returns true once the job is stopped; any load or stop error gives false.
            return true;
        } catch (Exception e) {
            logger.error(String.format("Unable to stop job %s, error:", jobId), e);
            return false;
        }
    }

    private void logCancelInfo(IJob job) {
        String msg = "The Task" + job.getTask().getTaskIdPhase() + " has been canceled.";
        logWarningAcLog(job, msg);
    }

    private void logWarningAcLog(IJob job, String msg) {
        Partner partner = job.getTask().getPartner();
        String type = partner.getPartnerType().toString();
        // Cancellation is logged under the SYSTEM component, whatever the partner type.
        activityLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.SYSTEM, msg, partner.getId(), type);
    }

    public void setCriticalStepNames(String criticalStepNames) {
        this.criticalStepNames = criticalStepNames;
    }

    public boolean isRetryJob(IJob job) {
        // Set on entries that have been through the retry path; tryExecuteJob then clears old
        // errors and closes the retry step.
        return job.getContext().containsKey("retry.count");
    }

    public boolean isRecoverJob(IJob job) {
        // Checked before the retry flag in tryExecuteJob, so a job that has both keys is handled
        // only as a recovery.
        return job.getContext().containsKey("is.recover");
    }

    public String getCriticalStepNames() {
        return criticalStepNames;
    }

    @Autowired
    public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
        this.epgMetadataManager = epgMetadataManager;
    }

    @Autowired
    @Qualifier("jobRetryDaemon")
    public void setJobRetryDaemon(JobRetryDaemon jobRetryDaemon) {
        this.jobRetryDaemon = jobRetryDaemon;
    }

    @Autowired
    public void setActivityLogger(IAlarmActivityLogManager activityLogger) {
        this.activityLogger = activityLogger;
    }

    @Autowired
    public void setTaskOrderRetriever(TaskOrderRetriever taskOrderRetriever) {
        this.taskOrderRetriever = taskOrderRetriever;
    }

    @Autowired
    public void setJobExeTimesValidator(JobExecutionTimesValidator jobExeTimesValidator) {
        this.jobExeTimesValidator = jobExeTimesValidator;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        // The wrapper is used for every localised message this class looks up.
        contextWrapper = new ApplicationContextWrapper(applicationContext);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

}
