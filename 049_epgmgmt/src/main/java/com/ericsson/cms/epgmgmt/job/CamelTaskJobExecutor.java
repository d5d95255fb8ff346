/*
 * Runs one daemon worker thread that takes job entries from a queue obtained from the Hazelcast
 * manager, rebuilds each job from the database and hands it to Camel as a route. Before creating a
 * route the worker takes a lock keyed by provider id and checks the run-count limit, the plugin
 * jar and free disk space. It then blocks on a Condition until endJob signals completion or the
 * job reaches TRANSFER, so the provider lock spans the whole run. startTask persists new jobs and
 * enqueues them, while enhancer tasks get their route on the caller's thread and re-enter the
 * queue through jobEndEnhanceRoute. Cancellation searches the local running list, then the drained
 * queue, and otherwise publishes a cluster topic message; start, stop and gracefulShutdown share
 * runningLock.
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
import com.ericsson.cms.epgmgmt.service.IConflictDataManger;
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
import com.hazelcast.instance.EndpointQualifier;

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
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

/** 
 * when application starting ,it will create a new thread to run the run() logic
 * run() logic will loop to poll jobEntry from the shared queue in hazelcast
 * then create a camel route
 * 
 */
public class CamelTaskJobExecutor implements LifeCycle, ITaskJobExecutor, Runnable, ApplicationContextAware {
    
    private final Logger logger = LoggerFactory.getLogger(CamelTaskJobExecutor.class);
    /**
     * Paired with hazelcastDownCount in run(): while Hazelcast is inactive, an
     * IllegalStateException ends the worker loop only when the incremented counter is a multiple
     * of this value.
     */
    private static final int HAZELCAST_DOWN_ERROR_PRINT_INTERVAL = 100;
    /**
     * Seconds. It bounds the tryLock on the provider lock and each await slice in
     * waitUntilJobFinishOrJobAtTransfering, where it is converted to 5000 ms.
     */
    private static final int DEFAULT_LOCK_TIMEOUT = 5;  //seconds
    /**
     * Milliseconds per queue poll. It bounds how long pollJobEntry takes to notice that stopped
     * was set.
     */
    private static final int POLL_WAITING_TIME = 1000;
    private static final ShutdownStrategy DEFAULT_SHUTDOWN_STRATEGY = ShutdownStrategy.SHUTDOWN_IMMEDIATELY;
    /**
     * Milliseconds. waitForJobToEnd polls in steps of interval until this much time has been
     * counted. With both defaults at 5000 there is one check and one sleep: waited 0 < 5000, then
     * 5000 is not < 5000.
     */
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 5 * 1000;
    private static final long DEFAULT_INTERVAL = 5 * 1000;
    private static final String DEBUG_LOG_PRE = "executor-lock-debug **********";
    /**
     * Step opened by retryJob when a job goes to the retry daemon. It is closed by handleRetryJob
     * or finishRetryStep, and getJobStatusWhenJobEnded stops scanning at it.
     */
    private static final String RETRY_STEP_NAME = "Waiting For Retry";
    /**
     * Job context key whose value getJob copies onto the task through setParameter.
     */
    public static final String EXPORT_SEETING_PARAM = "EPGExecuteExportSetting";
    /**
     * Assigned in start(); it stays null until then, which checkExecutorRunning guards against in
     * the startTask paths.
     */
    private BlockingQueue<JobEntry> jobQueue;

    // handlers
    private List<PreEventHandler> preEventHandlers = new ArrayList<>();
    /**
     * Both handler lists are filled by copying in their setters. Handlers run in list order, and a
     * failing handler is logged without stopping the others.
     */
    private List<PostEventHandler> postEventHandlers = new ArrayList<>();

    // Stop signal
    private boolean stopped = false;

    private IEPGMetadataManager epgMetadataManager;
    private ICamelManager camelManager;
    private HazelcastManager hazelcastManager;

    /**
     * Worker thread created by start(); isRunning is derived from it being non-null and alive.
     */
    private Thread thread = null;
    private IJobManager jobManager;
    private IAlarmActivityLogManager activityLogger;
    //running jobs in current time.
    private List<IJob> runningJobs = new CopyOnWriteArrayList<>();
    
    //(step name)(1234)
    private final Pattern jobStepsPattern = Pattern.compile("^(.*)\\((\\d+)\\)$");

    /**
     * Built by parseWeight from the comma-separated setter strings. initJobInfo picks one list per
     * new job: enhancer ingest, other ingest, or everything else.
     */
    private List<JobStepWeight> ingestStepWeight;
    private List<JobStepWeight> exportStepWeight;
    private List<JobStepWeight> enhanceIngestStepWeight;

    /**
     * Serializes start(), the state check in stop() and gracefulShutdown, so two threads cannot
     * both create a worker.
     */
    private final Lock runningLock = new ReentrantLock();
    private List<JobStatusChangeHandler> jobStatusChangeHandlers;

    private ITaskManager taskManager;
    private IConflictDataManger conflictDataManger;

    private long shutdownTimeout = DEFAULT_SHUTDOWN_TIMEOUT;
    /**
     * Megabytes. When free space in the plugin folder is at or below this, validation fails and
     * the job is cancelled.
     */
    private int folderSpaceCancelJobLimit = 500; //M
    /**
     * Gigabytes, the warning threshold. isFolderSpaceEnough multiplies it by 1024 when it reports
     * free space in megabytes.
     */
    private int folderSpaceWarnLimit = 2;  //GB

    private long interval = DEFAULT_INTERVAL;

    private ShutdownStrategy shutdownStrategy = DEFAULT_SHUTDOWN_STRATEGY;

    /**
     * Passed unchanged to every Job built by initJobInfo.
     */
    private String criticalStepNames;
    private JobRetryDaemon jobRetryDaemon;
    /**
     * Holds job ids. stopJobForTask offers the id of the task's latest job, and stopJob removes it
     * again.
     */
    private BlockingQueue<String> cancelJobQueue;

    /**
     * Owner of every Condition stored in jobLockMap. Waiters and endJob must hold it around await
     * and signalAll.
     */
    private Lock jobRunningLock = new ReentrantLock();

    private TaskOrderRetriever taskOrderRetriever;

    private JobExecutionTimesValidator jobExeTimesValidator;

    /**
     * Job id to the Condition its worker waits on. An entry is added just before waiting and
     * removed by notifyComplete.
     */
    private ConcurrentHashMap<String,Condition> jobLockMap = new ConcurrentHashMap<>();
    /**
     * Task id to a completion flag. addCamelRoute sets false before the route is created and
     * notifyComplete sets true. The wait loop checks the flag first, so a completion that happens
     * before await starts is not missed.
     */
    private Map<Long, Boolean> taskCompleteSignaledMap = new ConcurrentHashMap<>();
    /**
     * Starts at -1, so the first increment in run() yields 0.
     */
    private int hazelcastDownCount = -1;
    private ConfigPropertiesService systemConfig;

    /**
     * Created in setApplicationContext and used to resolve localized message keys for cancel and
     * error texts.
     */
    private ApplicationContextWrapper contextWrapper;

    public CamelTaskJobExecutor() {
        this.stopped = false;
        this.thread = null;
    }

    @Override
    public void start() {
        // The running check and thread creation happen under runningLock, so a second start()
        // while the worker is alive only logs a warning.
        runningLock.lock();
        try {
            if (isRunning()) {
                logger.warn("Try to start task job executor but it is running already.");
                return;
            }
            logger.info("Starting task executor ...");
            stopped = false;
            jobQueue = hazelcastManager.getJobQueue();
            cancelJobQueue = hazelcastManager.getCancelledQueue();
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.setName("EPG-CamelTaskJobExecutor");
            thread.start();

            // A new retry-daemon thread is started on every successful start(). Unlike the worker,
            // it is not marked as a daemon thread.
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
        //should implement the graceful shutdown here.
        gracefulShutdown();
        // gracefulShutdown has already set stopped and interrupted the worker by this point. This
        // block then sets the flag again and interrupts again when the thread is still alive.
        runningLock.lock();
        try {
            if (!isRunning()) {
                logger.warn("Try to stop task job executor ,but it is not running yet.");
                return;
            }
            logger.info("Stoping task executor");
            this.stopped = true;
            thread.interrupt();
        } finally {
            runningLock.unlock();
        }
    }

    /**
     * False before start() and after the worker's run() has returned.
     */
    public boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    /**
     * start a new thread to execute the task job
     */
    @Override
    public void run() {
        // Each iteration processes at most one job. addCamelRoute blocks inside it for the whole
        // lifetime of a normal job, so this worker runs one non-enhancer job at a time.
        while (!stopped) {
            try {
                tryExecuteJob();
            } catch (IllegalStateException e) {
                // Trace with Hazelcast inactive: the counter goes from -1 to 0 and 0 % 100 == 0,
                // so the error is logged and the loop breaks. While Hazelcast is active the
                // exception is ignored and polling continues.
                if (hazelcastManager.isActive() || ++hazelcastDownCount % HAZELCAST_DOWN_ERROR_PRINT_INTERVAL != 0) {
                    continue;
                }
                hazelcastDownCount = 0;
                logger.error("The system meets critical issue. May need to reover it by restarting the system", e);
                break;
            } catch (Exception e) {
                // Any other failure is logged and the loop continues with the next entry.
                logger.error("Executor execute task failed", e);
            }
        }
        logger.info("Task executor stopped.");
    }

    /**
     * pollJobEntry returns null only once stopped is set. getJobByJobEntity returns null after the
     * entry has been handed to the retry daemon.
     */
    private void tryExecuteJob() {
        JobEntry jobEntry = pollJobEntry();
        if(null==jobEntry){
            return;
        }
        IJob job = getJobByJobEntity(jobEntry);
        if (null==job) {
            return;
        }
        // A job already marked cancelled is passed through stopJob, and execution still continues
        // below.
        if (job.isCanceled()){
            stopJob(job);
        }
        // The two markers are handled exclusively: a recover job does not get its retry step
        // closed here.
        if (isRecoverJob(job)){
            handleRecoverJob(job);
        }else if (isRetryJob(job)) {
            handleRetryJob(job);
        }

        // Errors are caught inside executeJob, so a failing job ends there and does not abort
        // run().
        executeJob(jobEntry, job);
    }

    /**
     * Clears the previous attempt's error and closes the Waiting For Retry step that retryJob
     * opened.
     */
    private void handleRetryJob(IJob job) {
        resetMessages(job);
        endRetryStep(job);
    }

    /**
     * Removing the recovery markers from the context keeps them out of entries rebuilt from the
     * context, such as the one endJob's retry path creates through retryJob with a null entry.
     */
    private void handleRecoverJob(IJob job) {
        job.getContext().remove("comments");
        job.getContext().remove("recovered.from");
    }

    /**
     * The update is written at once so the stored job no longer shows the previous error while it
     * runs again.
     */
    private void resetMessages(IJob job) {
        //reset error information
        job.getJobEntity().setErrorMessage("");
        job.getJobEntity().setErrorKey("");
        jobManager.update(job.getJobEntity());
    }

    /**
     * Any exception from route creation, including the JobExecutionException thrown after
     * validation has marked the job failed, ends the job. A blank exception message is replaced by
     * the localized generic cancel text.
     */
    private void executeJob(JobEntry jobEntry, IJob job) {
        try {
            addCamelRoute(jobEntry,job);
        } catch (Exception e) {
            logger.error(String.format("Error trying to execute job %s",job.getId()), e);
            String msg = StringUtils.isBlank(e.getMessage()) ? contextWrapper.getMessage("job.cancelInternalError") : e.getMessage();
            logAndEndJob(job, msg);
        }
    }

    /**
     * Queues a workflow warning message, then ends the job. Failures in endJob are only logged so
     * the worker thread keeps running.
     */
    private void logAndEndJob(IJob job, String reason) {
        try {
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, StringUtils.EMPTY, reason, PluginLogComponent.WORKFLOW));
            endJob(job);
        } catch (Exception e) {
            logger.error("error happen when trying to end job["+job+"]", e);
        }
    }

    /**
     * Blocks the caller until the job has finished or its status is JobStatusEnum.TRANSFER.
     * The caller waits on a Condition that is signalled by notifyComplete(), and re-checks
     * the job status every DEFAULT_LOCK_TIMEOUT seconds.
     * 
     * @param job 
     * @throws InterruptedException 
     */
    private void waitUntilJobFinishOrJobAtTransfering(IJob job) throws InterruptedException{
        // The route was already added by addRouteImpl before this call, so endJob may signal
        // before this thread awaits. The taskCompleteSignaledMap flag covers that case, because
        // the loop exits without awaiting once it is true.
        String routeId = RouteBuilderUtils.getRouteId(job.getTask());

        Condition jobComplete = this.jobRunningLock.newCondition();
        jobLockMap.put(job.getId(),jobComplete);

        this.jobRunningLock.lock();
        try {
            // Re-checked after every wakeup. A spurious wakeup or a timeout without TRANSFER
            // status loops back here.
            while(!Boolean.TRUE.equals(taskCompleteSignaledMap.get(job.getTask().getId()))){
                // await returns false on timeout. The wait continues unless the job's status has
                // meanwhile become TRANSFER. A true return (signalled) or TRANSFER falls through
                // to the return below.
                if (!jobComplete.await(DEFAULT_LOCK_TIMEOUT*1000L, TimeUnit.MILLISECONDS)
                        && job.getJobEntity().getStatus() != JobStatusEnum.TRANSFER){
                    continue;
                }
                logger.debug("{}route status {}", DEBUG_LOG_PRE, camelManager.getCamelContext().getRouteStatus(routeId));
                logger.debug("{}infligh repository size {}", DEBUG_LOG_PRE, camelManager.getCamelContext().getInflightRepository().size(routeId));
                logger.debug("{}job statue {}", DEBUG_LOG_PRE, job.getJobEntity().getStatus());
                logger.debug("{}job done for {}, quit self spin", DEBUG_LOG_PRE, job.getId());
                return;
            }
        } finally {
            this.jobRunningLock.unlock();
        }
    }

    /**
     * The retry daemon decides when the entry is delivered again.
     */
    private void addToRetryQueue(JobEntry jobEntity) {
        jobRetryDaemon.addRetry(jobEntity);
    }

    /**
     * On failure the entry is filled with retry info, with no job, and handed to the retry daemon.
     * The null return makes tryExecuteJob skip it.
     */
    private IJob getJobByJobEntity(JobEntry jobEntity) {
        IJob job = null;
        try {
            job = getJob(jobEntity);
        } catch (Exception e) {
            logger.error("Error when getting detail for job " + jobEntity.getKey(), e);
            addToRetryQueue(JobRetryChecker.fillInRetryInfo(null, jobEntity));
        }
        return job;
    }

    /**
     * Polls in one-second slices until an entry arrives. An interrupt, such as the one from
     * stop(), only restarts the loop, which then exits because stopped is set.
     */
    private JobEntry pollJobEntry(){
        // get a job from queue
        JobEntry jobEntry = null;
        while (!stopped) {
            try {
                jobEntry = jobQueue.poll(POLL_WAITING_TIME, TimeUnit.MILLISECONDS);
                if (null == jobEntry) {
                    continue;
                } 
            } catch (InterruptedException e) {
                continue;
            }
            logger.debug("{}dequeue job id {}", DEBUG_LOG_PRE, jobEntry.getKey());
            return jobEntry;
        }
        return null;
    }

    /**
     * Adds job to the camel route.
     * @param jobEntry
     * @param job
     * @throws InterruptedException 
     */
    private void addCamelRoute(JobEntry jobEntry, IJob job) throws InterruptedException {
        // Export tasks take their provider id from the task manager; others use the partner id.
        // The id is stored in the context under provider.id so unlockPartner can find it.
        Task task = job.getTask();

        //DB query
        String proviserId = task.isExportTask() ? taskManager.getExportTaskSpecifiedProviderId(task) : String.valueOf(task.getPartner().getId());

        job.getContext().put("provider.id", proviserId);

        // Waits up to DEFAULT_LOCK_TIMEOUT seconds. On failure the job is retried or stopped, and
        // since this is outside the try, no unlock is attempted.
        if(!tryLockOnProviderId(proviserId)){
            String loginfo = "another task of the same provider " + proviserId + " is running";
            logger.info(loginfo);
            retryJobForProviderRunning(jobEntry, job);
            return;
        }

        // Everything from here on runs with the provider lock held, and the finally releases it
        // even when validation throws.
        try {    //the unlock statement is put into finally block of its own try block
            logger.debug("{} acquired partner {}'s lock", DEBUG_LOG_PRE, proviserId);
            updateJobIPInfo(job);

            // A task over its run limit is cancelled and ended here. The finally still releases
            // the lock.
            if(jobExeTimesValidator.haveExceededTimesLimit(task)){
                cancelJob(job, getCancelAlertMsg());
                return;
            }

            // Throws JobExecutionException after marking the job failed, which propagates to
            // executeJob and ends the job.
            validateJobExecutionConditions(job);

            // Reset before the route starts so a true flag left by an earlier run of the same task
            // does not end the wait at once.
            taskCompleteSignaledMap.put(job.getTask().getId(), false);
            addRouteImpl(job, false);
            logger.debug("{} succeed in creating job ", DEBUG_LOG_PRE);
            logger.info("succeed in creating job {}", job.getId());
            runningJobs.add(job);

            // Keeps the provider lock held until endJob signals or the job reaches TRANSFER.
            waitUntilJobFinishOrJobAtTransfering(job);

        } finally {
            unlockPartner(job);
        }
    }

    /**
     * Adds the job to the camel route as an enhance route, without taking the partner lock.
     * @param job
     * @throws InterruptedException 
     */
    private void addCamelRouteWithoutPartnerLock(IJob job) throws InterruptedException {
        // Runs on the caller's thread and does not wait for the route to finish. The provider id
        // always comes from getExportTaskSpecifiedProviderId here, whatever the task type.
        Task task = job.getTask();

        //DB query
        String proviserId = taskManager.getExportTaskSpecifiedProviderId(task);

        job.getContext().put("provider.id", proviserId);

        logger.debug("{} acquired partner {}'s lock", DEBUG_LOG_PRE, proviserId);
        updateJobIPInfo(job);

        // Same run-limit rule as addCamelRoute. cancelJob also ends the job through endJob.
        if (jobExeTimesValidator.haveExceededTimesLimit(task)) {
            cancelJob(job, getCancelAlertMsg());
            return;
        }

        // RUNNING is what jobEndEnhanceRoute later checks to decide whether the job moves on to
        // the normal queue.
        job.getJobEntity().setStatus(JobStatusEnum.RUNNING);
        validateJobExecutionConditions(job);

        addRouteImpl(job, true);
        logger.debug("{} succeed in creating job ", DEBUG_LOG_PRE);
        logger.info("succeed in creating job {}", job.getId());
        runningJobs.add(job);
    }

    /**
     * Localized text shared by every run-limit rejection.
     */
    private String getCancelAlertMsg() {
        return contextWrapper.getMessage("task.exceed.maxmimum.runs");
    }

    /**
     * Retry uses the original queue entry, so its attributes travel on to the retry daemon
     * unchanged.
     */
    private void retryJobForProviderRunning(JobEntry jobEntry, IJob job) {
        if (JobRetryChecker.isRunningOutOfRetry(job)) {

            String msg = contextWrapper.getMessage("task.exceed.retry.and.canceled",
                    job.getTask().getTaskIdPhase(), job.getContext().get("maximium.retry.count"));
            writeActivityLog(job.getTask(), msg, PluginLogSeverity.WARNING);
            stopJob(job);
        } else {
            retryJob(job, jobEntry);
        }
    }

    /**
     * records the cluster address of the local node on the job.
     * @param job
     */
    private void updateJobIPInfo(IJob job) {
        // Records which cluster member runs the job. isClusterCancellable later resolves the
        // member from this value.
        job.getJobEntity().setRunOn(hazelcastManager.getLocalIpAddressFromClusterList());
    }

    /**
     * Returns false after the timeout instead of blocking. An interrupt during the wait propagates
     * as InterruptedException.
     */
    private boolean tryLockOnProviderId(String proviserId) throws InterruptedException{
        boolean lockResult;
        logger.debug("before try lock provider id {}", proviserId);
        lockResult = hazelcastManager.getPartnerLock(proviserId).tryLock(DEFAULT_LOCK_TIMEOUT, TimeUnit.SECONDS);
        logger.debug("lock provider id {} return ", proviserId);
        return lockResult;
    }

    /**
     * Logs the message, stores it as the job's error and marks the job cancelled. endJob then
     * either hands it to retry or finishes it, depending on JobRetryChecker.
     */
    private void cancelJob(IJob job, String cancelMessage) {
        Task task = job.getTask();

        logger.warn(cancelMessage);
        writeActivityLog(task, cancelMessage, PluginLogSeverity.WARNING);
        job.getJobEntity().setErrorMessage(cancelMessage);
        job.cancel();
        endJob(job);
    }

    /**
     * Checks run in order, plugin jar first and then disk space, and the first failure marks the
     * job failed and throws.
     */
    private void validateJobExecutionConditions(IJob job) throws InterruptedException {
        Task task = job.getTask();
        //check task 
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

    /**
     * A leftover route with the same id is removed first, so creating the new one does not collide
     * with it.
     */
    private void addRouteImpl(IJob job, boolean isEnhance) {
        JobEntity jobEntity = job.getJobEntity();
        Task task = job.getTask();
        try {
            if (this.camelManager.getCamelContext().getRoute(RouteBuilderUtils.getRouteId(task)) != null) {
                logger.warn("There is another task job in camel context already.");
                this.camelManager.removeTaskRoute(task);
            }

            // Only the route that begins a job stamps the start date, so the normal route of an
            // enhancer task keeps the date set in its enhance phase.
            if (isStartStep(task,isEnhance)) {
                jobEntity.setStartDate(new Date());
            }

            // The entity is persisted before the status change and before route creation.
            jobManager.update(jobEntity);
            job.setStatus(JobStatusEnum.RUNNING);

            if(isEnhance){//create enhancer route
                this.camelManager.createEnhanceRoute(job);
            } else {//create ingest and export route 
                this.camelManager.createTaskRoute(job);
            }
        } catch (Exception e) {
            String msg = String.format("Error happens when executing the task %s in camel", task.getName());
            logger.error(msg,e);
            jobEntity.setErrorKey("ERR_UNKNOWN");
            job.setStatus(JobStatusEnum.FAILDED);

            throw new JobExecutionException(msg, e);
        }
    }

    /**
     * Example: for an enhancer task, the enhance route (isEnhance true) yields true and the later
     * normal route yields false. For a plain task it is always true.
     */
    private boolean isStartStep(Task task, boolean isEnhance) {
        return isEnhance || !task.isEnhancer();
    }

    /**
     * Nothing is persisted here. The caller ends the job after the JobExecutionException, and that
     * persists the failed status and error key.
     */
    private void cancelJobAsFailed(IJob job, String errorKey) {
        job.cancel();
        job.getJobEntity().setErrorKey(errorKey);
        job.setStatus(JobStatusEnum.FAILDED);
    }

    /**
     * Reads index 1 as total and index 3 as available, both scaled as kilobytes. Any failure to
     * read or parse lets the job run (returns true); only a measured shortage returns false.
     */
    private boolean isFolderSpaceEnough(Task task) throws InterruptedException {

        int warnLimit = folderSpaceWarnLimit;
        int downLimit = folderSpaceCancelJobLimit;
        String folder = systemConfig.getPluginLibFolder();

        try {
            String msg;
            String[] infos = FileUtils.getFolderSpaceInfoByCommand(folder);
            // Fewer than four fields means the output is not usable, so the job is allowed to
            // proceed.
            if (infos == null || infos.length < 4) {
                msg = "Get the folder " + folder + " disk space information failure";
                logger.warn(msg);
                return true;
            } else {
                String totalSpaceStr = infos[1];
                String availSpaceStr = infos[3];

                // Example: available 409600 gives availSpaceM 400 and availSpace about 0.39 in
                // gigabytes.
                float totalSpace = ((float) (Long.parseLong(totalSpaceStr)) / 1024 / 1024);
                float availSpaceM = ((float) (Long.parseLong(availSpaceStr)) / 1024);
                float availSpace = ((float) (Long.parseLong(availSpaceStr)) / 1024 / 1024);

                String unit = "G";
                // Below 1 GB the reported value switches to megabytes and warnLimit is scaled to
                // match. Continuing the example: availSpace becomes 400 and warnLimit 2048.
                if (availSpace < 1) {
                    unit = "M";
                    availSpace = availSpace * 1024;
                    warnLimit = warnLimit * 1024;
                }

                BigDecimal totalSpaceBD = BigDecimal.valueOf(totalSpace).setScale(2, BigDecimal.ROUND_UP);
                BigDecimal availSpaceBD = BigDecimal.valueOf(availSpace).setScale(2, BigDecimal.ROUND_UP);
                msg = String.format("The free space on the folder \"%s\" is %s. The total space is %sG. ", folder, availSpaceBD.floatValue() + unit,
                        totalSpaceBD.floatValue());

                logger.info(msg);

                // Negative values are treated as a failed measurement, so the job is not blocked.
                if (totalSpace < 0 || availSpace < 0) {
                    logger.warn("Got the disk space information failure");
                    return true;
                } else if (availSpaceM > downLimit && availSpaceBD.floatValue() <= warnLimit) {
                    String warnInfo = "The free space on the folder \" " + folder + "\" is almost full. " + msg;
                    writeActivityLog(task, warnInfo, PluginLogSeverity.WARNING);
                    logger.warn(warnInfo);
                    return true;
                } else if (availSpaceM <= downLimit) {
                    String warnInfo = "The free space on the folder \" " + folder + "\" is almost full. " + msg + "\n" + "Cancel current job.";
                    logger.warn(warnInfo);
                    writeActivityLog(task, warnInfo, PluginLogSeverity.CRITICAL);
                    return false;
                }

            }
        } catch (InterruptedException e) {
            //need by tryExecuteJob.run
            throw e;
        } catch (Exception e) {
            // Parse errors and command failures also let the job run.
            String msg = "Get the folder " + folder + " disk space Information failure. \n" + e.getMessage();
            logger.warn(msg, e);
            return true;
        }
        return true;
    }

    /**
     * A task whose format is null passes. The jar name is used directly as a file path.
     */
    private boolean existsTaskFormatFile(Task task, EpgFormat format) {
        if(format == null){
            return true;
        }

        String fileName = format.getJarName();
        File pluginFile = new File(fileName);

        if (!pluginFile.exists()) {
            String info = String.format("Can not find the plugin file [%s],  Please check the Plugin file or reinstall this plugin.", fileName);
            info += "\n" + "Cancel current job.";
            writeActivityLog(task, info, PluginLogSeverity.CRITICAL);
            logger.warn(info);
            return false;
        }
        return true;
    }

    /**
     * Unchecked so it can cross the route-building code. The no-arg form is thrown after
     * validation has already marked the job failed.
     */
    private static class JobExecutionException extends RuntimeException {

        private static final long serialVersionUID = -2658842422817149525L;

        public JobExecutionException() {
            super();
        }

        public JobExecutionException(String message, Throwable cause) {
            super(message, cause);
        }

    }

    /**
     * Provider partners log as INGEST, all others as PUBLISH. Every severity except INFORMATION is
     * also queued as an email message entry.
     */
    private void writeActivityLog(Task task, String info,PluginLogSeverity severity) {
        PluginLogComponent component = PartnerTypeEnum.Provider.toString().equalsIgnoreCase(task.getPartner().getPartnerType().toString()) ? PluginLogComponent.INGEST
                : PluginLogComponent.PUBLISH;
        activityLogger.log(severity, component, info, task.getPartner().getId(), task.getPartner().getPartnerType().toString());
        if(severity != PluginLogSeverity.INFORMATION){
            MessageEntryUtil.addMessage(new MessageEntry(MessageEntryUtil.getEmailAlertLevel(severity),StringUtils.EMPTY,info,component));
        }
    }

    /**
     * @see com.ericsson.cms.epgmgmt.service.ITaskJobExecutor#startTask(com.ericsson.cms.epgmgmt.entity.Task, java.util.Map)
     */
    @Override
    public IJob startTask(Task task) {
        // The new map is mutable and is later copied into the job context and the queue entry.
        return startTask(task, new HashMap<String, Object>());
    }

    /**
     * create job for a single task
     */
    @Override
    public Job startTask(Task task, Map<String, Object> params) {
        // Returns null when the worker or Camel is down, or when the task has exceeded its run
        // limit, and writes an activity log in the latter case.
        if (!checkExecutorRunning()) {
            return null;
        }
        if (this.jobExeTimesValidator.haveExceededTimesLimit(task)) {
            String alertMsg = getCancelAlertMsg();
            logger.warn(alertMsg);
            this.writeActivityLog(task, alertMsg, PluginLogSeverity.WARNING);
            return null;
        }

        // Enhancer tasks get their route immediately on this thread instead of going through the
        // queue.
        if(task.isEnhancer()){
            return startAsyncTask(task,params);
        } else {
            Job job;
            try {
                job = newJobForTask(task, params);

                // newJob returning false means the job was not created here, and null is returned
                // without queuing.
                if (!this.jobManager.newJob(job.getJobEntity())) {//a job has been started on another node?
                    logger.info("The job of task[{}] has been created by another node.", task.getName());
                    return null;
                }

                // The entry carries a copy of params. If the bounded queue is full the job is
                // persisted as failed, but it is still returned and its start event still fires.
                if (!jobQueue.offer(new JobEntry(job.getId(), new HashMap<>(params)))) {
                    skipJob(job);
                }
            }catch (CreateJobFailedException e){
                // CreateJobFailedException reaches the caller; every other failure is logged and
                // yields null.
                throw e;
            } catch (Exception e) {
                logger.warn("Cannot start job for task["+task+"]", e);
                return null;
            }

            fireJobStartEvent(job);
            return job;
        }
    }

    /**
     * Unlike startTask, this returns the job even when newJob reports that it was not created
     * here.
     */
    private Job startAsyncTask(Task task, Map<String, Object> params) {
        Job job = null;
        try {
            job = newJobForTask(task, params);
            if (!jobManager.newJob(job.getJobEntity())) {//a job has been started on another node?/ or a job is already running?
                logger.info("The job of task[" + task.getName() + "] has been created by another node or is running.");
                return job;
            }
            // A job already cancelled is stopped, and route creation below still runs.
            if (job.isCanceled()) {
                stopJob(job);
            }

            addCamelRouteWithoutPartnerLock(job);

            fireJobStartEvent(job);
        } catch (CreateJobFailedException e) {
            throw e;
        } catch (Exception e) {
            // A null job means construction itself failed, so there is nothing to end.
            if (job == null) {
                logger.error("Cannot start job for task[" + task + "]", e);
                return null;
            }
            logger.error(String.format("Error trying to execute job %s",job.getId()), e);
            String msg = StringUtils.isBlank(e.getMessage()) ? contextWrapper.getMessage("job.cancelInternalError") : e.getMessage();
            logAndEndJob(job, msg);
        }

        return job;
    }

    /**
     * create a new job
     * 
     * @param task
     * @param params job parameters
     */
    private Job newJobForTask(Task task, Map<String, Object> params) throws Exception{
        //DB query
        Job job = new Job(task, jobStatusChangeHandlers);
        // Builds a Job with the status-change handlers and fills its trigger date, step weights,
        // context, order and comments.
        initJobInfo(task, params, job);
        return job;
    }

    /**
     * Setup job info: trigger time, critical steps, step weights, order, comments.
     */
    private void initJobInfo(Task task, Map<String, Object> params, Job job) throws Exception {
        //trigger时间
        job.getJobEntity().setTriggerDate(params.containsKey("trigger.time") ? (Date) params.get("trigger.time") : new Date());
        //设置最少要执行的step的名称
        job.setCriticalStepNames(criticalStepNames);
        //step的权重
        if (task.getType() == TaskTypeEnum.INGEST && task.isEnhancer()){
            // Enhancer ingest tasks use their own weight list.
            job.setStepWeight(enhanceIngestStepWeight);
        } else {
            // Any task type other than INGEST uses the export weights.
            job.setStepWeight(task.getType() == TaskTypeEnum.INGEST ? ingestStepWeight : exportStepWeight);
        }
        // Every parameter becomes a context entry, which is how retry.count and is.recover from a
        // queue entry become visible to isRetryJob and isRecoverJob.
        job.getContext().putAll(params);
        // The order is only looked up when the parameters carry none or an empty list, so a
        // re-queued entry keeps its original order.
        if (params.get("task.order") == null || CollectionUtils.isEmpty(((List) params.get("task.order")))) {
            //设置task的order值
            job.getContext().put("task.order", taskOrderRetriever.getOrder(task));
        }
        // Comments are always written as JSON, even when neither key is present.
        addRecoverComments(params, job);
    }

    /**
     * Reads from params, not from the context, so the markers removed by handleRecoverJob do not
     * affect a job already built.
     */
    private void addRecoverComments(Map<String, Object> params, Job job) throws Exception {
        JobCommentsDto comments = new JobCommentsDto();

        if (params.containsKey("comments")) {
            comments.setComments((String) params.get("comments"));
        }
        if (params.containsKey("recovered.from")) {
            logger.info("A Job for Task[{}] is created on server [{}] to recover Job[{}]", 
                    job.getTaskName(),
                    hazelcastManager.getLocalServer().getSocketAddress(EndpointQualifier.MEMBER).getAddress().getHostAddress(),
                    params.get("recovered.from"));
            comments.setRecoveredFrom(String.valueOf(params.get("recovered.from")));
        }
        job.getJobEntity().setComments(JsonUtil.writeValue(comments));
    }

    /**
     * Both checks always run, so both errors are logged when both are down.
     */
    private boolean checkExecutorRunning() {
        boolean result = true;
        if(!isRunning()){
            logger.error("The task executor is not running.");
            result = false;
        }
        if(!camelManager.isCamelRunning()){
            logger.error("The camel is not running.");
            result = false;
        }
        return result;
    }

    /**
     * Persists FAILDED with ERR_QUEUE_FULL and fires the finish event, but leaves no route or lock
     * to clean up.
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

    /**
     * A null entry is rebuilt from the job context, which is what endJob's retry path passes. The
     * QUEUING status is persisted before the entry leaves this node.
     */
    public void retryJob(IJob job, JobEntry jobEntry) {
        if(null==jobEntry){
            jobEntry = new JobEntry(job.getId());
            jobEntry.getAttributes().putAll(job.getContext());
        }
        job.setStatus(JobStatusEnum.QUEUING);
        jobManager.update(job.getJobEntity());
        logger.warn("job {} add to retry queue", job.getId());

        // fill in the retry info and clear the retry flag before adding to retry queue
        JobRetryChecker.fillInRetryInfo(job, jobEntry);
        JobRetryChecker.clearRetryFlag(jobEntry);
        // The step stays open until handleRetryJob runs for an entry whose attributes contain
        // retry.count, or until stopJob closes it.
        startRetryStep(job);
        addToRetryQueue(jobEntry);
    }
    
    /**
     * starts the waiting-for-retry step of the job
     * @param job
     */
    private void startRetryStep(IJob job) {
        // Steps are matched by name, so this name must equal the one used by endRetryStep and
        // getJobStatusWhenJobEnded.
        job.stepStart(RETRY_STEP_NAME);
    }

    private void endRetryStep(IJob job){
        job.stepEnd(RETRY_STEP_NAME);
    }

    /**
     * Either hands the job to retry or finishes it. The finally always removes the route, signals
     * any waiter and drops the job from runningJobs, even when retry or persisting throws.
     */
    @Override
    public void endJob(IJob job) {
        Job j = (Job)job;
        try {
            if (JobRetryChecker.needToRetryJob(j)) {
                retryJob(j, null);
            } else {
                j.getJobEntity().setEndDate(new Date());
                JobStatusEnum status = j.getJobEntity().getStatus(); 
                // Only statuses still in progress are replaced. A status already final, such as
                // FAILDED from cancelJobAsFailed, is kept.
                if(JobStatusEnum.isTaskStatusInProceeding(status)){
                    j.setStatus(getJobStatusWhenJobEnded(j));
                }
                jobManager.update(j.getJobEntity());
                fireJobFinishEvent(j);
            }
        } finally {
            // jobRunningLock must be held because notifyComplete calls signalAll on a Condition
            // created from it.
            this.jobRunningLock.lock();
            try{
                this.camelManager.removeTaskRoute(j.getTask());
                notifyComplete(job);
                logger.debug("{}jobLockMap size {}", DEBUG_LOG_PRE, jobLockMap.size());
                logger.debug("{}taskCompleteSignaledMap size {}", DEBUG_LOG_PRE, taskCompleteSignaledMap.size());
            } catch (Exception e){
                logger.error("Error occurs when ending Job. Caused by ", e);
            } finally {
                this.jobRunningLock.unlock();
            }
            runningJobs.remove(job);
        }
    }
    
    
    /**
     * Called when an enhance route finishes. A job still RUNNING is queued for its normal route
     * with its context as attributes; any other status only gets an end date.
     */
    @Override
    public void jobEndEnhanceRoute(IJob job){
        try {
            if (JobStatusEnum.RUNNING == job.getJobEntity().getStatus()) {
                if (!jobQueue.offer(new JobEntry(job.getId(), new HashMap<>(job.getContext())))) {
                    skipJob((Job) job);
                }
            } else {
                job.getJobEntity().setEndDate(new Date());
                jobManager.update(job.getJobEntity());
            }
        } catch (Exception e) {
            logger.error("Error occurs when ending enhance route. Caused by ", e);
        } finally {
            try {
                // The enhance route is removed even when queuing or persisting failed.
                this.camelManager.removeEnhanceRoute(job.getTask());
             } catch (Exception e) {
                logger.error("Error occurs when ending Job. Caused by ", e);
             }
            runningJobs.remove(job);
        }
    }

    /**
     * The flag is set even when no worker waits yet. Callers must hold jobRunningLock, because
     * signalAll on a ReentrantLock condition throws IllegalMonitorStateException otherwise.
     */
    public void notifyComplete(IJob job){
        if (job.getTask() != null){
            taskCompleteSignaledMap.put(job.getTask().getId(),true);
        }

        // The Condition is removed after signalling, so each job is signalled at most once through
        // this map.
        if (StringUtils.isNotBlank(job.getId()) && jobLockMap.containsKey(job.getId())) {
            jobLockMap.get(job.getId()).signalAll();
            logger.debug("{}released running lock for job {}", DEBUG_LOG_PRE, job.getId());
            jobLockMap.remove(job.getId());
            logger.debug("{}remove running lock for job {}", DEBUG_LOG_PRE, job.getId());
        }
    }

    /**
     * unlock blocking lock based on partner id
     * @param providerId
     */
    private void unlockPartner(Object providerId) {
        logger.debug("{}unlocking partner {}'s lock", DEBUG_LOG_PRE, providerId);
        // The key is the string form of the id, matching the key tryLockOnProviderId locked.
        hazelcastManager.getPartnerLock(String.valueOf(providerId)).unlock();
    }

    private void unlockPartner(IJob j) {
        // Returns without unlocking when no provider.id was recorded in the context.
        Object partnerId = j.getContext().get("provider.id");
        if(partnerId == null){
            return;
        }
        unlockPartner(partnerId);
    }

    /**
     * A cancelled job ends as CANCELD. Otherwise steps are scanned from last to first, stopping at
     * the retry step, and any FAILDED step after it makes the job FAILDED.
     */
    private JobStatusEnum getJobStatusWhenJobEnded(Job job) {
        if(job.isCanceled()){
            return JobStatusEnum.CANCELD;
        }
        //只有最后一个step可能为waiting for retry
        for (int i = 1; i <= job.getSteps().size(); i++) {
            // Example: steps A, B FAILDED, Waiting For Retry, C. Scanning C then reaches the retry
            // step and breaks, so the result is COMPLETED. With steps A, B FAILDED it is FAILDED,
            // and an empty list gives COMPLETED.
            JobStep step = job.getSteps().get(job.getSteps().size() - i);
            if(step.getStepName().equals(RETRY_STEP_NAME)){
                break;
            }
            if (step.getStatus() == JobStatusEnum.FAILDED) {
                return JobStatusEnum.FAILDED;
            }
        }
        return JobStatusEnum.COMPLETED;
    }

    /**
     * stop a running by marking it canceled
     * 
     * @param job
     */
    @Override
    public void stopJob(IJob job) {
        // Removing the id first clears any pending cancel request for this job. The cancellation
        // is then persisted together with the closed retry step.
        this.cancelJobQueue.remove(job.getId());
        job.cancel();
        finishRetryStep(job);

        jobManager.update(job.getJobEntity());
    }

    /**
     * Closes the retry step only when it is the current step and still has no end date.
     */
    private void finishRetryStep(IJob job){
        JobStep currentStep = ((Job)job).getCurrentStep();
        if(null!=currentStep && currentStep.getStepName().equals(RETRY_STEP_NAME) && null==currentStep.getEndDate()){
            endRetryStep(job);
        }
    }

    /**
     * stop a running by marking it canceled
     * 
     * @param taskId
     * 
     * @return ture if there indeed is a job running for task with taskId, false otherwise.
     * 
     */
    @Override
    public boolean stopLocalJobForTask(long taskId) {
        // Only the first running job of the task is stopped. Jobs with a null task would fail here
        // through getTask().getId().
        boolean jobStopped = false;
        for (IJob runningJob : this.runningJobs) {
            if (runningJob!= null && runningJob.getTask().getId().longValue() == taskId) {
                stopJob(runningJob);
                logCancelInfo(runningJob);
                jobStopped = true;
                break;
            }
        }
        return jobStopped;
    }

    /**
     * stop a job for task id in central queue, not running on any nodes.
     * @param taskId
     */
    private boolean stopJobInCentralQueue(long taskId) {
        // Drains the whole queue into a local list and rebuilds each job from the database until a
        // match is found. The finally appends the remaining entries back, so entries offered
        // meanwhile end up ahead of them.
        List<JobEntry> jobEntityList = new ArrayList<>();
        this.jobQueue.drainTo(jobEntityList);
        boolean jobStopped = false;
        try {
            Iterator<JobEntry> iterator = jobEntityList.iterator();
            while (iterator.hasNext()) {
                JobEntry jobEntry = iterator.next();

                IJob job = getJob(jobEntry);

                // Jobs already cancelled are skipped so a second entry of the same task can still
                // be matched.
                if (job.getTask().getId().longValue() == taskId && !job.isCanceled()) {
                    stopJob(job);
                    iterator.remove();
                    jobStopped = true;
                    break;
                }
            }
        } catch (Exception e) {
            logger.error("Failed to stop job for task " + taskId, e);
        } finally {
            this.jobQueue.addAll(jobEntityList);
        }
        return jobStopped;
    }
    
    /**
     * Cancels the most recent job of the task. A conflicted job of an enhancer task is canceled directly;
     * otherwise the job is stopped locally or in the central queue, and if neither applies
     * a cancel message is published to the cluster.
     */
    public void stopJobForTask(Task task) {
        IJob taskJob = this.getTaskJob(task);
        // A conflicted enhancer job is cancelled directly. This path returns before the conflict
        // entries are deleted below.
        if (taskJob != null && task.isEnhancer() && taskJob.getJobEntity().getStatus() == JobStatusEnum.CONFLICTED) {
            taskJob.setStatus(JobStatusEnum.CANCELD);
            taskJob.getJobEntity().setErrorKey("ERR_CANCELLED");
            stopJob(taskJob);
            logCancelInfo(taskJob);
            return;
        }
        if (taskJob != null) {
            // Queues the id of the task's latest job as a cancel request.
            this.cancelJobQueue.offer(taskJob.getId());
        }
        // The queue is searched only when no local job matched, and the topic message goes out
        // only when both searches fail.
        if (!stopLocalJobForTask(task.getId()) && !stopJobInCentralQueue(task.getId())) {
            TaskJobTopicMessage message = new TaskJobTopicMessage(task.getId(), "Cancel");
            hazelcastManager.getTaskJobTopic().publish(message);
        }
        conflictDataManger.deleteConflictedEntriesByTask(task);
    }

    /**
     * @param preEventHandlers the preEventHandlers to set
     */
    public void setPreEventHandlers(List<PreEventHandler> preEventHandlers) {
        // Copies the given list, so later changes to the caller's list do not affect the executor.
        this.preEventHandlers.clear();
        this.preEventHandlers.addAll(preEventHandlers);
    }

    /**
     * @param postEventHandlers the postEventHandlers to set
     */
    public void setPostEventHandlers(List<PostEventHandler> postEventHandlers) {
        this.postEventHandlers.clear();
        this.postEventHandlers.addAll(postEventHandlers);
    }

    /**
     * A handler failure is logged and the remaining handlers still run.
     */
    private void fireJobStartEvent(IJob job) {
        for (PreEventHandler jobHandler : this.preEventHandlers) {
            try {
                jobHandler.beforeJobStart(job);
            } catch (Exception ex) {
                this.logger.error("Error occurs when handling the starting event of the job:" + job.getId(), ex);
            }
        }
    }

    private void fireJobFinishEvent(IJob job) {
        for (PostEventHandler jobHandler : this.postEventHandlers) {
            try {
                jobHandler.afterJobDone(job);
            } catch (Exception ex) {
                this.logger.error("Error occurs when handling finishing event of the job:" + job.getId(), ex);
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

    @Autowired
    public void setConfigPropertiesService(ConfigPropertiesService systemConfig) {
        this.systemConfig = systemConfig;
    }

    /**
     * find whether the job can be cancelled:
     * the cluster member running the job is asked whether its plugin supports canceling it.
     **/
    public boolean isCancellable(String jobId) {
        // An unknown job id counts as cancellable.
        JobEntity job = this.jobManager.getJob(jobId);
        if (job == null) {
            return true;
        }
        return isClusterCancellable(job);
    }

    /**
     * asks the hazelcast member the job runs on whether the local job can be cancelled.
     *
     * @param job
     * @return
     */
    private boolean isClusterCancellable(JobEntity job) {

        // A job whose recorded member is not found counts as cancellable.
        Member node = this.hazelcastManager.getMember(job.getRunOn());

        if (node == null) {
            return true;
        }
        
        // The check runs on the member recorded in runOn through the named executor service and is
        // waited on for up to 10 seconds. Any failure or timeout yields false.
        CancellableChecker callable = new CancellableChecker(job.getId());
        IExecutorService executorService = this.hazelcastManager.getHazelcastInstance().getExecutorService("CancellableJobChecker");
        Future<Boolean> future = executorService.submitToMember(callable, node);
        boolean result = false;
        try {
            result = future.get(10, TimeUnit.SECONDS);
        } catch (Exception ex) {
            String addr = null;
            try {
                addr = node.getSocketAddress(EndpointQualifier.MEMBER).getAddress().getHostAddress();
            } catch (Exception e) {
                addr = "unknown";
                logger.debug(e.getMessage(), e);
            }
            this.logger.error("Error occurred while getting the plugin cancellable attribute from " + addr, ex);
        }
        logger.info("isClusterCancellable = " + result);
        return result;
    }

    @Override
    public Boolean isLocalJobCancellableForTask(String jobId) {
        // Answers true when no local running job has this id.
        for (IJob runningJob : runningJobs) {
            if (runningJob.getTask() != null && StringUtils.equals(runningJob.getId(), jobId)) {
                return runningJob.isCancellable();
            }
        }
        return true;
    }

    /**
     * An unknown task id raises IllegalArgumentException instead of returning null.
     */
    public IJob getTaskJob(long taskId) {
        Task t = taskManager.getTask(taskId);
        if (null == t){
            throw new IllegalArgumentException("unable to find task:"+taskId);
        }
        return getTaskJob(t);
    }

    /**
     * The wrapper is built without status-change handlers and carries the latest stored entity;
     * null when the task has no job.
     */
    public IJob getTaskJob(Task task) {
        JobEntity jobEntry = this.jobManager.findRecentJob(task.getId());
        if (null!=jobEntry){
            IJob job = new Job(task);
            job.setJobEntity(jobEntry);
            return job;
        }
        return null;
    }

    /**
     * @param ingestStepWeight the ingestStepWeight to set
     */
    public void setIngestStepWeight(String ingestStepWeight) {
        this.ingestStepWeight = parseWeight(ingestStepWeight);
    }


    /**
     * @param exportStepWeight the exportStepWeight to set
     */
    public void setExportStepWeight(String exportStepWeight) {
        this.exportStepWeight = parseWeight(exportStepWeight);
    }

    /**
     * @param enhanceIngestStepWeight
     *            the enhanceIngestStepWeight to set
     */
    public void setEnhanceIngestStepWeight(String enhanceIngestStepWeight) {
        this.enhanceIngestStepWeight = parseWeight(enhanceIngestStepWeight);
    }

    /**
     * Example: "Download(30),Parse(70)" yields Download with weight 30 starting at 0 and Parse
     * with weight 70 starting at 30. Parts not ending in "(digits)" are skipped, and leading
     * spaces stay in the step name.
     */
    private List<JobStepWeight> parseWeight(String ingestStepWeight) {
        List<JobStepWeight> list = new java.util.ArrayList<>();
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

    /**
     * Returns at once when stopped is already set, so only the first call runs the strategy. The
     * worker is interrupted after the strategy so it leaves its poll or wait.
     */
    public void gracefulShutdown() {
        if (stopped) {
            return;
        }
        logger.info("Gracefully shutting down job executor");
        try {
            runningLock.lock();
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
                    break;
            }
            if (thread != null) {
                thread.interrupt();
            }
        } catch (Exception e) {
            logger.warn("error", e);
        } finally {
            runningLock.unlock();
        }
    }

    /**
     * All jobs are cancelled first and then waited on one by one, so the total wait can reach
     * shutdownTimeout for each running job. The retry daemon is stopped last.
     */
    public void shutdownImmediately() {
        //1. cancel all running jobs
        for (IJob runningJob : runningJobs) {
            if (runningJob == null) {
                continue;
            }
            logger.info("Canceling running job[{}]", runningJob.getId());
            JobCommentsUtil.updateComments(runningJob.getJobEntity(), "job.comments.running.while.shutdown");
            runningJob.cancel();
        }
        //2. wait until the running jobs canceled or time out
        for (IJob runningJob : runningJobs) {
            if (runningJob == null) {
                continue;
            }
            if (!StringUtils.isBlank(runningJob.getId()) && !waitForJobToEnd(runningJob)) {
                logger.info("Cannot cancel job[{}] within [{}] seconds, forcely fail the job", runningJob.getId(), DEFAULT_SHUTDOWN_TIMEOUT / 1000);
            }
        }
        //3. stop the retry daemon
        jobRetryDaemon.stop();
    }

    private boolean waitForJobToEnd(IJob runningJob) {
        // Status is read from the database, not from the in-memory job, since another thread ends
        // the job.
        for (long waited = 0; waited < shutdownTimeout; waited += interval) {
            JobEntity job = jobManager.getJob(runningJob.getId());
            if (!JobStatusEnum.isTaskStatusInProceeding(job.getStatus())) {
                return true;
            }
            logger.info("Job[{}] is not canceled yet, wait for another {} seconds", runningJob.getId(), interval / 1000);
            ThreadUtil.sleepSilently(interval);
        }
        return false;
    }

    /**
     * Only logs. gracefulShutdown has already set stopped, and running jobs are not waited on.
     */
    private void waitForCurrent() {
        logger.warn("WAIT_FOR_CURRENT shutdown strategy is not supported now!");
    }

    /**
     * Only logs, the same as waitForCurrent.
     */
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

    /**
     * if the attributes in entry have a key EPGExecuteExportSetting, set it to 
     * the task that generate the job 
     * @param jobEntry
     * @return
     * @throws Exception
     */
    private IJob getJob(JobEntry jobEntry) throws Exception {
        // The job is rebuilt from the stored entity and task, with the entry's attributes as
        // parameters. The stored entity then replaces the one the new Job was filled with, so the
        // trigger date and comments set there are discarded.
        JobEntity jobEntity = jobManager.getJob(jobEntry.getKey());
        Task t = taskManager.getTask(jobEntity.getTaskId());
        if (null == t){
            throw new IllegalArgumentException("Task for job query from DB is null!");
        }
        Job job = newJobForTask(t,jobEntry.getAttributes());
        // The copied setting also changes the Task object used for this job.
        Object seting = job.getContext().get(EXPORT_SEETING_PARAM);
        if (seting != null){
            job.getTask().setParameter(seting);
            logger.debug("setParameter"+EXPORT_SEETING_PARAM);
        }
        job.setJobEntity(jobEntity);
        job.loadSteps();
        return job;
    }

    @Override
    public boolean stopJobById(String jobId) {
        // An entry without attributes is enough, because getJob only needs the key. Any failure is
        // logged and reported as false.
        JobEntry entry = new JobEntry(jobId);
        try {
            IJob job = getJob(entry);
            logCancelInfo(job);
            stopJob(job);
            return true;
        } catch (Exception e) {
            logger.error(String.format("Unable to stop job %s, error:", jobId), e);
        }
        return false;
    }

    private void logCancelInfo(IJob job) {
        // write info into job history list
        String msg = "The Task" + job.getTask().getTaskIdPhase() + " has been canceled.";
        // Writes to the activity log only; no email message entry is queued, unlike
        // writeActivityLog.
        logWarningAcLog(job, msg);

    }

    /**
     * Always logged as WARNING under the SYSTEM component.
     */
    private void logWarningAcLog(IJob job, String msg) {
        Partner partner = job.getTask().getPartner();
        String type = partner.getPartnerType().toString();
        this.activityLogger.log(PluginLogSeverity.WARNING,PluginLogComponent.SYSTEM, msg, partner.getId(), type);
    }

    public void setCriticalStepNames(String criticalStepNames) {
        this.criticalStepNames = criticalStepNames;
    }

    /**
     * Key presence alone decides; its value is not inspected.
     */
    public boolean isRetryJob(IJob job) {
        return job.getContext().containsKey("retry.count");
    }
    
    /**
     * Key presence alone decides; its value is not inspected.
     */
    public boolean isRecoverJob(IJob job){
        return job.getContext().containsKey("is.recover");
    }

    public String getCriticalStepNames() {
        return criticalStepNames;
    }

    @Autowired
    public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
        this.epgMetadataManager = epgMetadataManager;
    }

    @Qualifier("jobRetryDaemon")
    @Autowired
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

    /**
     * @param conflictDataManger the conflictDataManger to set
     */
    @Autowired
    public void setConflictDataManger(IConflictDataManger conflictDataManger) {
        this.conflictDataManger = conflictDataManger;
    }

    @Autowired
    public void setJobExeTimesValidator(JobExecutionTimesValidator jobExeTimesValidator) {
        this.jobExeTimesValidator = jobExeTimesValidator;
    }

    /* (non-Javadoc)
     * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        // Wrapped once here and used for every localized message lookup.
        this.contextWrapper = new ApplicationContextWrapper(applicationContext);
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Returns only the class name, without the object's state.
        return this.getClass().getSimpleName();
    }
    
    /**
     * Reruns a task cancelled by conflict handling. The previous job's start date becomes the new
     * trigger time, and a missing previous job makes this return null through the catch below.
     */
    @Override
    public Job startTaskAfterConflictFixed(Task task) {
        if (!checkExecutorRunning()) {
            return null;
        }
        if (this.jobExeTimesValidator.haveExceededTimesLimit(task)) {
            String alertMsg = getCancelAlertMsg();
            logger.warn(alertMsg);
            this.writeActivityLog(task, alertMsg, PluginLogSeverity.WARNING);
            return null;
        }
        
        Job job = null;
        try {
            JobEntity jobEntity = this.jobManager.findRecentJob(task.getId());
            Map<String, Object> params = new HashMap<>();
            //使用被conflict系统cancel掉的Task的job的startDate用作被系统再次执行后job的trigger时间
            params.put("trigger.time", jobEntity.getStartDate());
            job = newJobForTask(task, params);
            // The job starts at 20 percent progress.
            job.setProgress(20);
            if (!this.jobManager.newJob(job.getJobEntity())) {//a job has been started on another node?
                logger.info("The job of task[{}] has been created by another node.", task.getName());
                return null;
            }
            // The queue entry carries only trigger.time, so no order list is passed on.
            if (!jobQueue.offer(new JobEntry(job.getId(), new HashMap<>(params)))) {
                skipJob(job);
            }
        } catch (CreateJobFailedException e) {
            throw e;
        } catch (Exception e) {
            logger.warn("Cannot start job for task["+task+"]", e);
            return null;
        }
        fireJobStartEvent(job);
        return job;

    }
}
