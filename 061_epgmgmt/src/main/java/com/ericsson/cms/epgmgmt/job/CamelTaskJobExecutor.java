/*
 * Runs tasks one at a time as Camel routes on a single daemon thread, which takes jobs from a
 * bounded in-memory queue filled by startTask. For each job the thread takes Hazelcast cluster
 * tokens for the task and its provider, checks the plugin jar and the free disk space, saves the
 * job and its trace, and builds the route. It then blocks until endJob signals through
 * jobEventCondition, or until the route has no in-flight exchanges, and removes the route. endJob
 * sets the final status, saves it, fires the post-event handlers and releases the provider token.
 * On shutdown the queue and the running job are written to a JSON file, which start() reads back
 * after job recovery so the jobs can be queued again.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.accessor.JobDataMapAccessor;
import com.ericsson.cms.epgmgmt.cluster.accessor.TokenMapAccessor;
import com.ericsson.cms.epgmgmt.cluster.data.JobStatusData;
import com.ericsson.cms.epgmgmt.cluster.message.TaskJobTopicMessage;
import com.ericsson.cms.epgmgmt.cluster.util.KeyUtil;
import com.ericsson.cms.epgmgmt.dto.JobCommentsDto;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobTrace;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.job.handler.JobStatusChangeHandler;
import com.ericsson.cms.epgmgmt.job.recovery.JobRecoverer;
import com.ericsson.cms.epgmgmt.job.recovery.RecoverJobChecker;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.plugin.JarClassLoader;
import com.ericsson.cms.epgmgmt.service.ActivityLogger;
import com.ericsson.cms.epgmgmt.service.ICamelManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IJobTraceManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.JobCommentsUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.hazelcast.core.DistributedTask;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.Member;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class CamelTaskJobExecutor implements ITaskJobExecutor, Runnable {

	/**
	 * File name of the queue backup, placed in the JVM temp directory unless setQueueBackupPath
	 * supplies a non-blank path.
	 */
	private static final String DEFAULT_EPG_JOBQUEUE_BAK_FILE = "epg-jobqueue.bak";

	/**
	 * Only SHUTDOWN_IMMEDIATELY does work in gracefulShutdown; the two WAIT_* strategies just log
	 * a warning.
	 */
	private static final ShutdownStrategy DEFAULT_SHUTDOWN_STRATEGY = ShutdownStrategy.SHUTDOWN_IMMEDIATELY;

	/**
	 * Milliseconds that shutdownImmediately keeps polling the running job's trace before it forces
	 * the job to FAILED.
	 */
	private static final long DEFAULT_SHUTDOWN_TIMEOUT = 5 * 1000;

	/**
	 * Poll step in milliseconds for shutdownImmediately. With both defaults at 5000 the loop
	 * checks the trace once at waited=0, sleeps 5 s, reaches waited=5000 and stops, so there is a
	 * single check before the job is forced to fail.
	 */
	private static final long DEFAULT_INTERVAL = 5 * 1000;

	private final Logger logger = Logger.getLogger(CamelTaskJobExecutor.class);

	/**
	 * Queue capacity. When 50 jobs are already waiting, offer in startTask fails and the new job
	 * is saved as FAILED with ERR_QUEUE_FULL.
	 */
	private final static int MAX_QUEUE_SIZE = 50;

	/**
	 * Length of each await round in waitJobFinish. After each timeout the route's in-flight count
	 * decides whether to keep waiting.
	 */
	private final static int WAIT_MINUTES = 5;

	/**
	 * Result codes of addCamelRoute, which run dispatches on. This one means another node holds
	 * the job token: the job is dropped without being saved or ended.
	 */
	private static final int STATUS_TASK_RUNNING = 1;

	private static final int STATUS_ANOTHER_TASK_RUNNING = 2;

	private static final int STATUS_ERROR_HAPPEND = 3;

	private static final int STATUS_SUCCESS = 0;

	/**
	 * Jobs waiting for the executor thread. Canceled jobs stay in the queue until polled, and are
	 * then saved as CANCELD instead of run.
	 */
	private final BlockingQueue<Job> jobQueue = new LinkedBlockingQueue<Job>(MAX_QUEUE_SIZE);

	/**
	 * Keeps the duplicate check and insert in startTask atomic against the scans in getTaskJob and
	 * stopLocalJobForTask. It is reentrant, so startTask can call getTaskJob while holding it.
	 */
	private final Lock queueLock = new ReentrantLock();

	private final Lock jobEventLock = new ReentrantLock();

	/**
	 * Signalled by endJob and awaited by waitJobFinish. It must come from jobEventLock, because
	 * both sides lock that lock.
	 */
	private final Condition jobEventCondition;

	/**
	 * Last job passed to endJob, written under jobEventLock. waitJobFinish compares it by
	 * identity, so an end that happens before the wait begins is not missed.
	 */
	private IJob finishedJob;

	/**
	 * Final list whose contents the setters replace. Handlers are called in list order on every
	 * job start.
	 */
	private final List<PreEventHandler> preEventHandlers;

	private final List<PostEventHandler> postEventHandlers;

	private ICamelManager camelManager;

	private HazelcastManager hazelcastManager;

	private TokenMapAccessor tokenMapAccessor;

	private Thread thread = null;

	private IJobManager jobManager;

	/**
	 * Job now owned by the executor thread, or null between jobs. Written through the synchronized
	 * setCurrentJob; some readers copy it into a local first.
	 */
	private IJob currentJob;
	
	/**
	 * Parses one "name(weight)" entry of a step-weight setting. For example "parse(40)" gives
	 * group 1 "parse" and group 2 "40". Trailing text after the closing bracket makes the entry
	 * not match.
	 */
	private final Pattern jobStepsPattern = Pattern.compile("^(.*)\\((\\d+)\\)$");
	
	private List<JobStepWeight> ingestStepWeight;
	
	private List<JobStepWeight> exportStepWeight;
	
	/**
	 * Guards starting and stopping the executor thread and the stopped flag during shutdown.
	 */
	private final Lock runningLock = new ReentrantLock();

	private List<JobStatusChangeHandler> jobStatusChangeHandlers;

	private ITaskManager taskManager;

	private JobRecoverer jobRecoverer;

	private IJobTraceManager jobTraceManager;
	
	private JobDataMapAccessor jobDataMapAccessor;
	
	private long shutdownTimeout = DEFAULT_SHUTDOWN_TIMEOUT;
	
	/**
	 * A job is canceled when free space in the plugin work folder is at or below this many
	 * megabytes.
	 */
	private int folderSpaceCancelJobLimit = 500; // M
	
	/**
	 * A warning is logged only while free space is above the cancel limit and at or below this
	 * many gigabytes.
	 */
	private int folderSpaceWarnLimit = 2; // G
	
	private long interval = DEFAULT_INTERVAL; // MS

	private ShutdownStrategy shutdownStrategy = DEFAULT_SHUTDOWN_STRATEGY;

	/**
	 * Ends the loops in run and pollJob. Set by gracefulShutdown and stop, and reset by start.
	 */
	private boolean stopped = false;

	private String     queueBackupPath    = System.getProperty("java.io.tmpdir") + File.separator + DEFAULT_EPG_JOBQUEUE_BAK_FILE;

	private RecoverJobChecker recoverJobChecker;

	/**
	 * Handed unchanged to every new Job created in startTask.
	 */
	private String criticalStepNames;

	private IEPGMetadataManager epgMetadataManager;

	public CamelTaskJobExecutor() {
		// The condition has to be created from jobEventLock before any thread can wait or signal
		// on it.
		jobEventCondition = jobEventLock.newCondition();
		postEventHandlers = new ArrayList<PostEventHandler>();
		preEventHandlers = new ArrayList<PreEventHandler>();

		new ObjectMapper();
	}

	@PostConstruct
	public void start() {

		// The running check and the thread creation happen under one lock, so two concurrent start
		// calls cannot create two worker threads.
		runningLock.lock();
		try {
			if (isRunning()) {
				logger.warn("Try to start task job executor but it is running already.");
				return;
			}

			logger.info("Starting task executor ...");
			stopped = false;

			thread = new Thread(this);
			thread.setDaemon(true);
			thread.setName("CamelTaskJobExecutor");
			thread.start();
			logger.info("Task executor started.");

		} finally {
			runningLock.unlock();
		}
		
		// Recovery and the backup reload run after the thread is alive and the lock is released,
		// because startTask refuses jobs unless isRunning() is true.
		int recovered = jobRecoverer.recover();
		logger.info(recovered + " job(s) has been recovered.");		
		
		loadJobsFromBackup();
	}

	@PreDestroy
	public void stop() {
		// gracefulShutdown runs first so the queue and the running job are backed up before
		// anything is cleared. If the thread is still alive afterwards, it is flagged and
		// interrupted again below.
		gracefulShutdown();
		
		runningLock.lock();
		try {
			if (!isRunning()) {
				logger.warn("Try to stop task job executor ,but it is not running yet.");
				return;
			}

			logger.info("Stoping task executor");
			stopped = true;
			jobQueue.clear();
			thread.interrupt();

		} finally {
			runningLock.unlock();
		}
	}

    /**
     * Writes the running job and every queued job to queueBackupPath as JSON. A running job
     * carrying marked.for.recovery is left out. Any failure is only logged, so shutdown continues.
     */
    private void backupQueue() {
        try {
            // One extra slot for the running job, which is written first so it is first in the
            // file.
            List<JobDto> jobs = new ArrayList<JobDto>(jobQueue.size() + 1);
            IJob running = currentJob;
            if (running != null && running.getContext().get("marked.for.recovery") == null) {
                jobs.add(copyJobForBackup(running));
            }
            for (Iterator<Job> iterator = jobQueue.iterator(); iterator.hasNext();) {
                Job job = (Job)iterator.next();
                jobs.add(copyJobForBackup(job));
            }
            logger.info("Backing up (" + jobs.size() + ") jobs from queue to file[" + queueBackupPath + "]");
            JsonUtil.WriteValueToFile(jobs, new File(queueBackupPath));
        } catch (Exception e) {
            logger.warn("Cannot backup jobs in queue to file", e);
        }
    }

    /**
     * Keeps only the identifiers, type, trigger type, dates and the whole context map;
     * loadJobsFromBackup rebuilds the job from these through the task id.
     */
    private JobDto copyJobForBackup(IJob job) {
        JobDto dto = new JobDto();
        dto.setPartnerId(job.getTask().getPartner().getId())
           .setTaskId(job.getTask().getId())
           .setType(job.getTask().getType())
           .setTriggerType(job.getTask().getTriggerType())
           .setStart(job.getJobEntity().getStartDate())
           .setEnd(job.getJobEntity().getEndDate())
           .getContext()
           .putAll(job.getContext());
        return dto;
    }
    
    /**
     * Reads the backup written by backupQueue, frees cluster tokens this node still holds for
     * those jobs, and restarts the jobs that recoverJobChecker accepts. The file is deleted only
     * when the whole loop completes; after an exception it stays for the next start.
     */
    private void loadJobsFromBackup() {
        try {
            File file = new File(queueBackupPath);
            if (!file.exists()) {
                return;
            }

            JobDto[] jobs = JsonUtil.readArray(file, JobDto.class);
            if (jobs == null) {
                return;
            }

            logger.info("Loading (" + jobs.length + ") jobs from file[" + queueBackupPath + "]");

            for (JobDto job : jobs) {
                // The file holds trigger.time as a millisecond number. It is turned back into a
                // Date because the job token key of a scheduled job is built from that Date.
                if (job.getContext().containsKey("trigger.time")) {
                    job.getContext().put("trigger.time", new Date((Long)job.getContext().get("trigger.time")));
                }
                // Clean up stale locks held by this node
                Member node = tokenMapAccessor.getToken(KeyUtil.getJobTokenKey(job.getTaskId(),
                        job.getTriggerType() == TaskTriggerTypeEnum.MANUAL ? null : (Date)job.getContext().get("trigger.time")),
                        Member.class);
                if (hazelcastManager.getLocalServer() != null && hazelcastManager.getLocalServer().equals(node)) {
                    // The lock belongs to this node, so it is a leftover and gets released.
                    this.jobDataMapAccessor.eraseJobStatus(job.getTaskId());
                    // The provider token is keyed by the job's partner id. A scheduled job's own
                    // token is not released in this block.
                    hazelcastManager.releaseToken(KeyUtil.getJobPartnerTokenKey(String.valueOf(job.getPartnerId())));
                    if (job.getTriggerType() == TaskTriggerTypeEnum.MANUAL) {
                        hazelcastManager.releaseToken(KeyUtil.getJobTokenKey(job.getTaskId(), null));
                    }
                }

                if (recoverJobChecker.shouldRecover(job)) {
                    String comments = (String)job.getContext().get("comments");
                    // The rerun marker is appended to any existing comment: for example "x"
                    // becomes "x,job.comments.rerun.from.shutdown".
                    job.getContext().put("comments", StringUtils.isBlank(comments) ? "job.comments.rerun.from.shutdown" : comments + "," + "job.comments.rerun.from.shutdown");
                    startTask(this.taskManager.getTask(job.getTaskId()), job.getContext());
                }
            }

            FileUtils.deleteQuietly(file);
        } catch (Exception e) {
            logger.warn("Error reloading the backup jobs", e);
        }
    }

	public boolean isRunning() {
		return (thread != null && thread.isAlive());
	}

	@Override
	public void run() {

		while (!stopped) {

			IJob job = pollJob();
			if (job == null) {
				continue;
			}
			setCurrentJob(job);
			switch (addCamelRoute(job)){
			case STATUS_TASK_RUNNING: break;
			case STATUS_SUCCESS:
				waitJobFinish(job);
				break;
			case STATUS_ANOTHER_TASK_RUNNING:
				// Only manual jobs are ended here. A scheduled job in this case was already saved
				// as CANCELD by addCamelRoute and gets no finish event.
				if ( job.getTask().getTriggerType() == TaskTriggerTypeEnum.MANUAL ) {
					String message = ApplicationContextUtil.getMessage("job.cancelToStartNewTask");
					job.getJobEntity().setErrorMessage("ERR_TASK_EXECUTING");
					this.logAndEndJob(job, message);
				}
				break;
			case STATUS_ERROR_HAPPEND:
				String message = ApplicationContextUtil.getMessage("job.cancelInternalError");
				this.logAndEndJob(job, message);
				break;
				
			}
			// Cleared after every job, whatever its outcome, so getTaskJob and
			// isLocalJobCancellableForTask stop reporting it.
			setCurrentJob(null);
		}
		logger.info("Task executor stopped.");

		runningLock.lock();
		try {
			// Resetting the thread makes isRunning() false, so start() can later create a fresh
			// worker.
			thread = null;
			jobQueue.clear();
			currentJob = null;
		} finally {
			runningLock.unlock();
		}
	}

	/**
	 * Adds a WORKFLOW warning with the reason to the job's messages before ending it. Errors are
	 * logged and swallowed so the worker loop keeps running.
	 */
	private void logAndEndJob(IJob job, String reason) {		
		try{
			((Job)job).getMessages().add(new MessageEntry(EmailAlertLevelEnum.WARNING, "", reason, PluginLogComponent.WORKFLOW));
			endJob(job);
		} catch ( Exception e ){
			logger.error("error happen when trying to end job["+job+"]", e);
		}
	}

	/**
	 * An interrupt from stop or gracefulShutdown wakes take(), and the loop then checks stopped
	 * again. A canceled job is saved and skipped, and polling continues without returning it.
	 */
	private IJob pollJob() {
		while (!stopped) {
			Job job = null;
			try {
				job = jobQueue.take();
			} catch (InterruptedException e) {
				// It means system is going to shutdown.
				// thread interrupted operation no need to add to log.
				continue;
			}
			
			if (!job.isCanceled()){
				return job;
			} else {
				// save the canceled job into database
				saveCaneledJob(job);
			}
		}
		return null;
	}

	/**
	 * Manual jobs are always saved as canceled. A scheduled job is saved only if this node
	 * acquires its job token.
	 */
	private void saveCaneledJob(Job job) {
		if ( job.getTask().isManual() || acquiredToken(job) ){
			job.setStatus(JobStatusEnum.CANCELD);	
			jobManager.update(job.getJobEntity());
			fireJobFinishEvent(job);
		}
	}
	
	/**
	 * Leaves the wait when this job is already recorded in finishedJob, when any signal arrives
	 * within five minutes, or when a timed-out round finds no in-flight exchanges on the route.
	 * Otherwise it waits another round. Interrupts are swallowed and only stopped ends the loop
	 * early. The task's route is removed afterwards in every case.
	 */
	private void waitJobFinish(IJob job) {
		String routeId = RouteBuilderUtils.getRouteId(job.getTask());
		jobEventLock.lock();
		try {
			do {
				try {
					if (finishedJob == job) {
						break;
					}
					if (jobEventCondition.await(WAIT_MINUTES,
							TimeUnit.MINUTES)) {
						break;
					}
					if (camelManager.getCamelContext()
							.getInflightRepository().size(routeId) <= 0) {
						break;
					}
				} catch (InterruptedException e) {
					// keep waiting until the executor is stopped
				}
			} while (!stopped);
		} finally {
			jobEventLock.unlock();
		}
		
		try {
			camelManager.removeTaskRoute(job.getTask());
		} catch (Exception e) {
			logger.error(String.format(
					"Error happens when stop the task %s in camel",
					job.getTask().getName()), e);
		}
	}

	/**
	 * Checks run in this order: job token, provider token, plugin jar, disk space, then route
	 * creation. A job that fails a check before the job entity is saved never gets a database row
	 * from this method.
	 */
	private int addCamelRoute(IJob job) {

		String providerId = null;
		
		// Ingest tasks lock their own partner. Export tasks lock the provider named by the task
		// manager, and lock nothing when that id is empty.
		if (job.getTask().getType() == TaskTypeEnum.INGEST) {
			providerId = String.valueOf(job.getTask().getPartner().getId());
		} else {
			providerId = this.taskManager.getExportTaskSpecifiedProviderId(job.getTask());
		}
		
		if (!acquiredToken(job)) {

			String info = "The task[" + job.getTask().getName() + "]  has been abandoned, because it is running on or executed by another node";
			logger.warn(info);

			// The error message is set on the entity but not saved; run does nothing further for
			// this result.
			job.getJobEntity().setErrorMessage(info);
			return STATUS_TASK_RUNNING;
		}

		if (StringUtils.isNotEmpty(providerId)) {
			if (!acquirePartnerToken(providerId)) {
				// Losing the provider token saves the job at once as CANCELD, with a trace already
				// marked finished, because no route will ever run for it.
				job.cancel();
				job.setStatus(JobStatusEnum.CANCELD);
				jobManager.createJob(job.getJobEntity());
				createJobTrace(job.getJobEntity(), null, true);
				return STATUS_ANOTHER_TASK_RUNNING;
			}
		}
		
		EpgFormat format = this.epgMetadataManager.getEpgFormat(job.getTask());
		
		boolean isPluginFileExists = checkTaskFormatFileExists(job.getTask(), format);
		if ( !isPluginFileExists ){
			// cancelJob sets the status to FAILED, so endJob keeps that status and does not derive
			// one from the steps.
			return cancelJob(job);
		}
		
		boolean isCanToBeRunning = checkWorkFolderSpace(job.getTask());
		if ( !isCanToBeRunning ){
			return cancelJob(job);
		}
		
		// cluster token acquired

		try {
			// make sure the camel route has not been started
			if (camelManager.getCamelContext().getRoute(
					RouteBuilderUtils.getRouteId(job.getTask())) != null) {
				// Route ids come from the task, so a leftover route of an earlier job for the same
				// task would clash with the new one.
				logger.warn("There is another task job in camel context already.");
				camelManager.removeTaskRoute(job.getTask());
			}

			// Start date and RUNNING status are set before createJob so the first saved row
			// already shows them.
			job.getJobEntity().setStartDate(new Date());
			job.setStatus(JobStatusEnum.RUNNING);
			
			// The job token was acquired above, so its holder is normally this node. Its address
			// is recorded as where the job runs.
			Member node = tokenMapAccessor.getToken(KeyUtil.getJobTokenKey(job),Member.class);
			if (node != null) {
				job.getJobEntity().setRunOn(node.getInetSocketAddress()
						.getAddress().getHostAddress());
			}
			jobManager.createJob(job.getJobEntity());
			// The trace is created unfinished. shutdownImmediately later polls it to see whether a
			// canceled job has stopped.
			createJobTrace(job.getJobEntity(), node);

			camelManager.createTaskRoute(job);

		} catch (Exception e) {
			String error = String.format(
					"Error happens when executing the task %s in camel",
					job.getTask().getName());
			logger.error(error, e);

			// Any failure while setting up the route marks the job FAILED with ERR_CAMEL. run then
			// ends it, which also releases the provider token.
			job.getJobEntity().setErrorMessage("ERR_CAMEL");
			job.setStatus(JobStatusEnum.FAILDED);
			return STATUS_ERROR_HAPPEND;
		}
		return STATUS_SUCCESS;
	}

	/**
	 * Marks the job canceled but gives it status FAILED and ERR_CAMEL. Returns the error code so
	 * run ends the job with the internal-error message.
	 */
	private int cancelJob(IJob job) {
		job.cancel();
		job.getJobEntity().setErrorMessage("ERR_CAMEL");
		job.setStatus(JobStatusEnum.FAILDED);
		return STATUS_ERROR_HAPPEND;
	}	
	
	/**
	 * Returns false only when free space is at or below the cancel limit. Missing or short command
	 * output, negative values and exceptions all return true. For example, 409600 KB available
	 * gives availSpaceM 400. That is below 1 G, so the unit becomes M and warnLimit 2 becomes
	 * 2048. Since 400 <= 500 the job is canceled.
	 */
	private boolean checkWorkFolderSpace(Task task) {
	    int warnLimit = folderSpaceWarnLimit;
	    int downLimit = folderSpaceCancelJobLimit;
		String folder = JarClassLoader.getPluginWorkTmpFolder();
		try{
			// Index 1 of the result is read as the total size and index 3 as the available size.
			// Values above Integer.MAX_VALUE kilobytes make parseInt throw, and the job then
			// proceeds.
			String[] infos = com.ericsson.cms.epgmgmt.utility.io.FileUtils.getFolderSpaceInfoByCommand(folder);
			if ( infos == null || infos.length < 4){
				String msg = "Get the folder " + folder + " disk space information failure";
				logger.warn(msg);
				return true;
			}
    		String totalSpaceStr = infos[1];
    		String availSpaceStr = infos[3];
    		
    		// the reported values are in kilobytes
    		float totalSpace = Integer.parseInt(totalSpaceStr)/1024f/1024f;
    		float availSpaceM = Integer.parseInt(availSpaceStr)/1024f;
    		float availSpace = availSpaceM/1024f;
    		String unit = "G";
    		// Below 1 G the value and the warn limit both switch to megabytes, so the message and
    		// the comparison use the same unit.
    		if ( availSpace < 1 ){
    			unit = "M";
    			availSpace *= 1024;
    			warnLimit *= 1024;
    		}
    		
    		// Rounded up to two decimals. The warn check below compares the rounded available
    		// value, not the raw float.
    		BigDecimal totalSpaceBD = new BigDecimal(totalSpace).setScale(2, BigDecimal.ROUND_UP);
    		BigDecimal availSpaceBD = new BigDecimal(availSpace).setScale(2, BigDecimal.ROUND_UP);
    		String msg = String.format("The free space on the folder \"%s\" is %s. The total space is %sG. ", folder, availSpaceBD.floatValue() + unit, totalSpaceBD.floatValue());
    		logger.info(msg);
    		
    		if (totalSpace < 0 || availSpace < 0) {
    			logger.warn("Got the disk space information failure");
    			return true;
    		}
    		
    		// For example, 1572864 KB available is 1536 M, or 1.5 G. That is above 500 M and at or
    		// below 2 G, so a warning is logged and the job still runs.
    		if ( availSpaceM > downLimit && availSpaceBD.floatValue() <= warnLimit ){
    			// warn 
    		    String warnInfo = "The free space on the folder \" " + folder + "\" is almost full. " + msg;
    		    writeActivityLog(task, warnInfo, PluginLogSeverity.WARNING);    			    			
    			logger.warn(warnInfo);
    			
    			return true;
    		} else if ( availSpaceM <= downLimit ){
    			//warn and cancel the job
    		    String warnInfo = "The free space on the folder \" " + folder + "\" is almost full. " + msg;
    		    warnInfo += "\nCancel current job.";
                logger.warn(warnInfo);
                writeActivityLog(task, warnInfo, PluginLogSeverity.CRITICAL);    			
    			return false;
    		}
    				
		} catch (Exception e){
			String msg = "Get the folder " + folder + " disk space Information failure. \n" + e.getMessage();
            logger.warn(msg);
		}
		return true;
	}

    /**
     * A task with no EPG format always passes. Otherwise the format's jar name is used as a file
     * path, resolved against the working directory when relative.
     */
    private boolean checkTaskFormatFileExists(Task task, EpgFormat format) {
        if (format == null){
        	return true ;
        }
    	
		String fileName = format.getJarName();
        File pluginFile  = new File(fileName);        
        if (!pluginFile.exists()) {
            String info = String.format("Can not find the plugin file [%s],  Please check the Plugin file or reinstall this plugin.",
                    fileName);
            info += "\nCancel current job.";
            writeActivityLog(task, info, PluginLogSeverity.CRITICAL);
            logger.warn(info);
            return false;
        }
        
        return true;
    }
	
    /**
     * Partners whose type is Provider log under INGEST and all others under PUBLISH, tagged with
     * the partner id and type.
     */
    private void writeActivityLog(Task task, String info, PluginLogSeverity severity) {
    	ActivityLogger.getInstance().log(severity,
    									PartnerTypeEnum.Provider.toString().equalsIgnoreCase(task.getPartner().getPartnerType().toString())?PluginLogComponent.INGEST:PluginLogComponent.PUBLISH,
    									info,task.getPartner()
    									.getId(),task.getPartner().getPartnerType().toString());
    }
    
	/**
	 * Node address comes from the entity's runOn. The port is set only when the token holder is
	 * known.
	 */
	private void createJobTrace(JobEntity jobEntity, Member node, boolean isFinished) {
		JobTrace jobTrace = new JobTrace();
		jobTrace.setJobId(jobEntity.getId());
		jobTrace.setStartTime(jobEntity.getStartDate());
		jobTrace.setNodeAddress(jobEntity.getRunOn());
		if (node != null) {
			jobTrace.setNodePort(node.getInetSocketAddress()
					.getPort());
		}
		jobTrace.setFinished(isFinished);
		jobTraceManager.createJobTrace(jobTrace);
	}

	private void createJobTrace(JobEntity jobEntity, Member node) {
		createJobTrace(jobEntity, node, false);
	}
	
	private boolean acquiredToken(IJob job) {
		// The key is per job, so this token decides which node runs or records the job.
		return hazelcastManager.acquireToken(KeyUtil.getJobTokenKey(job));
	}

	private boolean acquirePartnerToken(String partnerId) {
		// Ingest tasks of a partner and export tasks naming that provider share one key, so their
		// jobs exclude each other while the token is held.
		return hazelcastManager.acquireToken(KeyUtil.getJobPartnerTokenKey(partnerId));
	}

	/**
	 * Must derive the provider id exactly as addCamelRoute does, otherwise the token taken there
	 * would stay held.
	 */
	private void releasePartnerToken(IJob job) {
		if (job.getTask().getType() == TaskTypeEnum.INGEST) {
			hazelcastManager.releaseToken(KeyUtil.getJobPartnerTokenKey(String.valueOf(job.getTask().getPartner().getId())));
		} else {
			String specifiedProviderId = this.taskManager.getExportTaskSpecifiedProviderId(job.getTask());
			if (StringUtils.isNotEmpty(specifiedProviderId)) {
				hazelcastManager.releaseToken(KeyUtil.getJobPartnerTokenKey(specifiedProviderId));
			}
		}
		
	}
	
	@Override
	public IJob startTask(Task task) {
		// Starts the task with an empty parameter map.
		return startTask(task, new HashMap<String, Object>());
	}

    @Override
    public Job startTask(Task task, Map<String, Object> params) {

        queueLock.lock();
        if (!checkExecutorRunning()) {
            // Unlocked explicitly here because the try/finally that normally releases the lock has
            // not been entered yet.
            queueLock.unlock();
            return null;
        }
        Job job = null;
        try {

            job = (Job)getTaskJob(task.getId());
            if (job != null) {
                logger.warn(String
                        .format("Skipped this task %s because it is already in the queue or is running on this node.",
                                task.getName()));
                return job;
            }

            job = new Job(task, jobStatusChangeHandlers);
            
            job.setCriticalStepNames(criticalStepNames);
            // Ingest tasks take the ingest weights and all other types take the export weights.
            // Both lists are shared by every job.
            job.setStepWeight(task.getType() == TaskTypeEnum.INGEST ? ingestStepWeight : exportStepWeight);
            

            job.getContext().putAll(params);
            
            addRecoverComments(params, job);

            // A full queue does not throw. The job is saved as failed and finished, yet it is
            // still returned and gets a start event.
            if (!jobQueue.offer(job)) {
                skipJob(job);
            }

        } catch (Exception e) {
            logger.warn("Cannot start job for task[" + task + "]", e);
            return null;
        } finally {
            queueLock.unlock();
        }
        
        // Start handlers run outside queueLock, so a slow handler does not block other callers or
        // the queue scans.
        fireJobStartEvent(job);
        return job;
    }

    /**
     * Copies comments and recovered.from into a JSON comments object on the entity. recovered.from
     * must be a Long, or the cast throws and startTask returns null.
     */
    private void addRecoverComments(final Map<String, Object> params, Job job) throws Exception {
		JobCommentsDto comments = new JobCommentsDto();
    	if (params.containsKey("comments")) {
    		comments.setComments((String)(params.get("comments")));
    		job.getContext().put("comments", params.get("comments"));
    	}
    	if (params.containsKey("recovered.from")) {
    		logger.info("Job["+job.getId()+"] is created on server [" + this.hazelcastManager.getLocalServer().getInetSocketAddress().getAddress().getHostAddress() + "] to recover Job[" + params.get("recovered.from"));
    		comments.setRecoveredFrom((Long)(params.get("recovered.from")));
    		job.getContext().put("recovered.from", params.get("recovered.from"));
    	}
		job.getJobEntity().setComments(JsonUtil.writeValue(comments));
	}

	private boolean checkExecutorRunning() {
		// Both checks always run so that each failing condition gets its own error log.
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

	private void skipJob(Job job) {
		job.setStatus(JobStatusEnum.FAILDED);
		String errorMessage = "Skipped because the task queue reaches the maximum size.";
		job.getJobEntity().setErrorMessage("ERR_QUEUE_FULL");

		jobManager.update(job.getJobEntity());
		fireJobFinishEvent(job);
		logger.warn(errorMessage);
	}

	@Override
	public void endJob(IJob job) {
		// Status is derived from the steps only while the job is still RUNNING or QUEUING, so a
		// status set earlier, such as FAILED from cancelJob, is kept.
		Job j = (Job)job;
		try {
			j.buildStepInfo();

			JobStatusEnum status = j.getJobEntity().getStatus();

			j.getJobEntity().setEndDate(new Date());
			if (status == JobStatusEnum.RUNNING
					|| status == JobStatusEnum.QUEUING) {
				j.setStatus(getJobStatus(j));
			}

			jobManager.update(j.getJobEntity());
			fireJobFinishEvent(j);

		} finally {
			// Runs even if saving or a handler throws, so waitJobFinish is always woken and the
			// provider token is always released.
			jobEventLock.lock();
			try {
				finishedJob = j;
				jobEventCondition.signalAll();
			} finally {
				jobEventLock.unlock();
			}
			releasePartnerToken(j);
		}
	}

	/**
	 * Cancellation wins over step results, and any single failed step makes the whole job FAILED.
	 * For example, steps COMPLETED and FAILDED give FAILDED.
	 */
	private JobStatusEnum getJobStatus(Job job) {
		if (job.isCanceled()) {
			return JobStatusEnum.CANCELD;
		}

		for (JobStep step : job.getSteps()) {
			if (step.getStatus() == JobStatusEnum.FAILDED) {
				return JobStatusEnum.FAILDED;
			}
		}

		return JobStatusEnum.COMPLETED;
	}

	public List<IJob> getRunningJobs() {

		// Snapshot of the queued jobs, canceled ones included, with the current job appended last.
		// Later changes to the queue do not affect the returned list.
		LinkedList<IJob> result = new LinkedList<IJob>(jobQueue);

		IJob j = currentJob;
		if (j != null) {
			result.add(j);
		}
		return result;
	}

	public void stopJob(IJob job) {
		// Only sets the job's cancel flag. Queued jobs are removed when polled, and a running job
		// reacts through its own code.
		job.cancel();
	}

	@Override
	public void stopLocalJobForTask(long taskId) {		
		queueLock.lock();
		try {
			// has started the task
			IJob curJob = getCurrentJob();
			if (curJob != null && curJob.getTask().getId() == taskId) {
				stopJob(curJob);
			}

			for (Iterator<Job> iterator = jobQueue.iterator(); iterator
					.hasNext();) {
				Job job = (Job) iterator.next();
				if (job.getTask().getId() == taskId) {
					if (!job.isCanceled()) {
						stopJob(job);
					} 
				}
			}

		} finally {
			queueLock.unlock();
		}
	}

	public void stopJobForTask(Task task){
		// Publishes a Cancel message for the task on the cluster-wide task-job topic instead of
		// canceling locally.
		TaskJobTopicMessage message = new TaskJobTopicMessage(task.getId(),"Cancel");
		hazelcastManager.getTaskJobTopic().publish(message);
	}
	
	public void setPreEventHandlers(List<PreEventHandler> preEventHandlers) {
		// Contents are replaced in place because the field is final. The list passed in is copied,
		// not kept.
		this.preEventHandlers.clear();
		this.preEventHandlers.addAll(preEventHandlers);
	}

	public void setPostEventHandlers(List<PostEventHandler> postEventHandlers) {
		this.postEventHandlers.clear();
		this.postEventHandlers.addAll(postEventHandlers);
	}

	private void fireJobStartEvent(IJob job) {
		// Each handler runs in its own try, so one failing handler does not stop the others or the
		// caller.
		for (PreEventHandler jobHandler : preEventHandlers) {
			try {
				jobHandler.beforeJobStart(job);
			} catch (Exception ex) {
				logger.error(
						"Error occurs when handling the starting event of the job:"
								+ job.getId(), ex);
			}
		}
	}

	private void fireJobFinishEvent(IJob job) {
		for (PostEventHandler jobHandler : postEventHandlers) {
			try {
				jobHandler.afterJobDone(job);
			} catch (Exception ex) {
				logger.error(
						"Error occurs when handling finishing event of the job:"
								+ job.getId(), ex);
			}
		}
	}

	/**
	 * @param jobManager
	 *            the jobManager to set
	 */
	@Autowired
	public void setJobManager(IJobManager jobManager) {
		this.jobManager = jobManager;
	}

	/**
	 * @return the currentJob
	 */
	public synchronized IJob getCurrentJob() {
		// Synchronized together with setCurrentJob, so callers see the latest value written by the
		// worker thread.
		return currentJob;
	}

	/**
	 * @param camelManager
	 *            the camelManager to set
	 */
	@Autowired
	public void setCamelManager(ICamelManager camelManager) {
		this.camelManager = camelManager;
	}

	/**
	 * @param hazelcastManager
	 *            the hazelcastManager to set
	 */
	@Autowired
	public void setHazelcastManager(HazelcastManager hazelcastManager) {
		this.hazelcastManager = hazelcastManager;
	}

	/**
	 * @param taskManager the taskManager to set
	 */
	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}
	
	private synchronized void setCurrentJob(IJob job) {
		currentJob = job;
		
	}

	/**
	 * A task with no job status in the cluster map counts as cancellable.
	 */
	public boolean isCancellable(long taskId) {
		JobStatusData jobStatus = this.jobDataMapAccessor.getJobStatus(taskId);
		if (jobStatus == null) {
			return true;
		}
		return isClusterCancellable(taskId, jobStatus);
	}

	/**
	 * Asks the node holding the job token through a Hazelcast DistributedTask running
	 * CancellableChecker. No holder, or a holder that isRemoteSeverWork rejects, counts as
	 * cancellable. A timeout after 10 seconds or any failure returns false.
	 */
	private boolean isClusterCancellable(long taskId, JobStatusData jobStatus) {
		Member node = tokenMapAccessor.getToken(KeyUtil.getJobTokenKey(jobStatus), Member.class);
		if (node == null){
			return true;
		}
		if( !hazelcastManager.isRemoteSeverWork(node)){
			return true;
		}
		
		DistributedTask<Boolean> task = new DistributedTask<Boolean>(new CancellableChecker(taskId), node);	
		ExecutorService executorService = Hazelcast.getExecutorService();
		executorService.execute(task);	
		boolean result = false;
		try {
			result = task.get(10, TimeUnit.SECONDS);
		} catch (Exception ex) {
			String addr = null;
			try{
				addr = node.getInetSocketAddress().getAddress().getHostAddress();
			} catch (Exception e){
				addr = "unknown";
			}
			logger.error("Error occurred while getting the plugin cancellable attribute from " + addr, ex);
		}
		return result;
	}
	
	@Override
	public Boolean isLocalJobCancellableForTask(long taskId) {
		IJob curJob = getCurrentJob();
		if (curJob == null){
			return true;
		}
		if (curJob.getTask() == null){
			return true;
		}
		if (curJob.getTask().getId() != taskId){
			return true;
		}		
		return curJob.isCancellable();
	}	
	
	/**
	 * The current job is checked first, then the queue in order. Canceled jobs are ignored, so a
	 * task whose only job is canceled can be started again.
	 */
	public IJob getTaskJob(long taskId) {		
		queueLock.lock();
		try {
			// has started the task

			IJob curJob = getCurrentJob();
			if (curJob != null && !curJob.isCanceled() && curJob.getTask().getId() == taskId) {
				return curJob;
			}

			for (Iterator<Job> iterator = jobQueue.iterator(); iterator.hasNext();) {
				Job job = iterator.next();
				if (job.getTask().getId() == taskId && !job.isCanceled()) {
					return job;
				}
			}
		} finally {
			queueLock.unlock();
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
	 * Splits the setting on commas and gives each matching entry a start progress equal to the sum
	 * of the weights before it. For example "a(30),b(70)" gives a with weight 30 starting at 0 and
	 * b with weight 70 starting at 30. Non-matching entries are skipped and add no weight.
	 */
	private List<JobStepWeight> parseWeight(String ingestStepWeight) {
		List<JobStepWeight> list = new ArrayList<JobStepWeight>();
		
		String[] stepWeights = ingestStepWeight.split(",");
		int currentProgress  = 0;
		for ( String stepWeight : stepWeights ){
			Matcher matcher = jobStepsPattern.matcher(stepWeight);
			if ( matcher.find() ){
				Integer weight = Integer.valueOf(matcher.group(2));
				list.add(new JobStepWeight(matcher.group(1), weight, currentProgress));
				currentProgress += weight;
			}
		}
		return list;
	}
	  
	/* (non-Javadoc)  
	 * @see com.ericsson.cms.epgmgmt.service.ITaskJobExecutor#gracefulShutdown()  
	 */
	@Override
	public void gracefulShutdown() {
        if (stopped) {
            return;
        }
		logger.info("Gracefully shutting down job executor");
		try{
			runningLock.lock();
			stopped = true;
			
			switch ( shutdownStrategy ){
			case WAIT_FOR_CURRENT:
				waitForCurrent();
				break;
			case WAIT_FOR_ALL:
				waitForAll();
				break;
			default:
				shutdownImmediately();
				break;
			}
			// Cleared after the strategy runs, because shutdownImmediately backs up the queue
			// contents first.
			jobQueue.clear();    
			thread.interrupt();
			
	 
		}catch(Exception e){
			logger.warn("error",e);
		}finally{
			runningLock.unlock();
		}
	}
	

	@Transactional(readOnly=true)
	private void shutdownImmediately() {
		IJob running = currentJob;
		if (running != null) {
            if (running.getJobEntity().getTriggerType() == TaskTriggerTypeEnum.SCHEDULE) {
                running.getContext().put("marked.for.recovery", true);
            }
		    logger.info("Canceling running job[" + running.getId() + "]");
		    JobCommentsUtil.updateComments(running.getJobEntity(), "job.comments.running.while.shutdown");
			running.cancel();
		}
		backupQueue();
		
		// A job id of zero or less is taken as not yet saved, so there is no trace to poll.
		if ( running != null && running.getId() > 0 ){
		    for (long waited = 0; waited < shutdownTimeout; waited += interval) {
		        JobTrace jt = jobTraceManager.getJobTrace(running.getId());
		        // A missing trace ends the wait just as a finished one does.
		        if (jt == null) {
		            return;
		        }
                if (jt.isFinished()) {
                    return;
                }
                logger.info("Job[" + running.getId() + "] is not canceled yet, wait for another 5 seconds");
		        sleepSilently(interval);
		    }

            logger.info("Cannot cancel job[" + running.getId() + "] within [" + (DEFAULT_SHUTDOWN_TIMEOUT / 1000) + "] seconds, forcely fail the job");
            // After the timeout the job is forced to FAILED and saved. Its trace is finished only
            // when the job was not marked for recovery.
            running.setStatus(JobStatusEnum.FAILDED);
            this.jobManager.update(running.getJobEntity());
            if (running.getContext().get("marked.for.recovery") == null) {
                jobTraceManager.finishJobTrace(running.getId());
            }
		}
	}
	
	/**
	 * With the interrupt flag set again, each later sleep in the shutdown polling loop throws at
	 * once, so the remaining checks run without waiting.
	 */
	private void sleepSilently(long interval) {
        try {
            // An interrupt cuts the current wait short and is set again for the caller.
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
	}

	private void waitForCurrent() {
		logger.warn("WAIT_FOR_CURRENT shutdown strategy is not supported now!");
	}

	private void waitForAll() {
		logger.warn("WAIT_FOR_ALL shutdown strategy is not supported now!");
    }

	/**
	 * @param jobStatusChangeHandlers the jobStatusChangeHandlers to set
	 */
	public void setJobStatusChangeHandlers(
			List<JobStatusChangeHandler> jobStatusChangeHandlers) {
		this.jobStatusChangeHandlers = jobStatusChangeHandlers;
	}

	/**
	 * @param tokenMapAccessor
	 *            the tokenMapAccessor to set
	 */
	@Autowired
	public void setTokenMapAccessor(
			TokenMapAccessor tokenMapAccessor) {
		this.tokenMapAccessor = tokenMapAccessor;
	}

	/**
	 * @param jobRecoverer the jobRecoverer to set
	 */
	@Autowired
	public void setJobRecoverer(JobRecoverer jobRecoverer) {
		this.jobRecoverer = jobRecoverer;
	}

	/**
	 * @param jobTraceManager the jobTraceManager to set
	 */
	@Autowired
	public void setJobTraceManager(IJobTraceManager jobTraceManager) {
		this.jobTraceManager = jobTraceManager;
	}

	/**
	 * Milliseconds; shutdownImmediately uses it as the upper bound of its polling loop.
	 */
	public void setShutdownTimeout(long shutdownTimeout) {
		this.shutdownTimeout  = shutdownTimeout;
	}

	public void setWaitTimeout(long waitTimeout) {
	}

	/**
	 * @param shutdownStrategy the shutdownStrategy to set
	 */
	public void setShutdownStrategy(ShutdownStrategy shutdownStrategy) {
		this.shutdownStrategy = shutdownStrategy;
	}

	/**  
	 * @param folderSpaceCancelJobLimit the folderSpaceCancelJobLimit to set  
	 */
	public void setFolderSpaceCancelJobLimit(int folderSpaceCancelJobLimit) {
		this.folderSpaceCancelJobLimit = folderSpaceCancelJobLimit;
	}

	/**  
	 * @param folderSpaceWarnLimit the folderSpaceWarnLimit to set  
	 */
	public void setFolderSpaceWarnLimit(int folderSpaceWarnLimit) {
		this.folderSpaceWarnLimit = folderSpaceWarnLimit;
	}

	/**
	 * Milliseconds between trace checks in shutdownImmediately.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**  
	 * @param queueBackupPath the queueBackupPath to set  
	 */
	public void setQueueBackupPath(String queueBackupPath) {
		// A blank value is ignored and the temp-directory default stays.
		if (StringUtils.isNotBlank(queueBackupPath)) {
		    this.queueBackupPath = queueBackupPath;
		}
	}

    public void setCriticalStepNames(String criticalStepNames) {
        this.criticalStepNames = criticalStepNames;
    }

    /**
     * @return the criticalStepNames
     */
    public String getCriticalStepNames() {
        return criticalStepNames;
    }

    /**
     * @param recoverJobChecker the recoverJobChecker to set
     */
    @Autowired
    public void setRecoverJobChecker(RecoverJobChecker recoverJobChecker) {
        this.recoverJobChecker = recoverJobChecker;
    }

    /**
     * @param jobDataMapAccessor the jobDataMapAccessor to set
     */
    @Autowired
    public void setJobDataMapAccessor(JobDataMapAccessor jobDataMapAccessor) {
        this.jobDataMapAccessor = jobDataMapAccessor;
    }

	@Autowired
	public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
		this.epgMetadataManager = epgMetadataManager;
	}
	
}
