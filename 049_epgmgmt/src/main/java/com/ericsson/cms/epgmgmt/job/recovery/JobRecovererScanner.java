/*
 * Finds unfinished jobs, checks whether each has really failed, closes the failed ones and
 * restarts their task when the recovery rules allow. run() acts only on the master node and calls
 * recover(), which holds the job recovery lock for the whole scan. Queued jobs count as failed
 * only if they are absent from both queues and not being handled. Running or transferring jobs
 * count as failed only if their node is not reported up.
 */
package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.data.JobEntry;
import com.ericsson.cms.epgmgmt.utility.misc.Condition;
import com.ericsson.cms.epgmgmt.utility.misc.PollCondition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobRecovererScanner extends AbstractJobRecoverer implements Runnable {
	
	private final static int WAIT_INTERVAL = 3 * 1000;
	private static Logger logger = LoggerFactory.getLogger(JobRecovererScanner.class);
	/**
	 * Passed to PollCondition only in remoteNodeIsUp; setSleepTime changes it, while the queue
	 * checks keep WAIT_INTERVAL.
	 */
	private int sleepTime = WAIT_INTERVAL;
	
	
	public JobRecovererScanner() {
		super();
	}
	
	
	@Override
	public void run() {
		
		// Non-master nodes return without taking the lock, so only the master restarts jobs.
		if(!getHazelcastManager().isMaster()) {
			logger.info("This is not a master node, will skip the recovering procedure.");
			return;
		}
		
		int recovered = recover();
		logger.info("Try to perform a recovery, {} job(s) are recovered.", recovered);
	}
	
	
	@Override
	public int recover() {
		// Taken before the query so the listing and all restarts happen under one holder; the
		// finally block releases it even if findUnfinishedJobs throws.
		getHazelcastManager().getJobRecoveryLock().lock();
		
		int recovered = 0;
		
		try {
			List<JobEntity> unfinishedJobs = getJobManager().findUnfinishedJobs();
			
			for(JobEntity je : unfinishedJobs) {
				// Exceptions are caught per job, so a job that cannot be checked or restarted is
				// logged and not counted, and the scan goes on.
				try {
					// Perform some double check
					if (!isJobFailure(je)) {
						continue;
					}
					
					logger.info("Task {} id [{}]:Job[{}]  status {}has failed for unknown reason.", je.getTaskName(), je.getTaskId(), je.getId(), je.getStatus());
					// The job is closed as failed before the recovery check, so a failed job whose
					// task does not qualify is still finished.
					finishedFailureJob(je);
					
					if(!getRecoverJobChecker().shouldRecover(je)) {
						logger.info("Task {} id [{}]:Job[{}]  status {} doesn't meet the recovery condition, will be skipped.", je.getTaskName(), je.getTaskId(), je.getId(), je.getStatus());
						continue;
					}
					
					doRecover(je);
					recovered++;
				}
				catch(Exception e) {
					logger.warn("Cannot recover job [" + je + "]", e);
				}
			}
		}
		finally {
			getHazelcastManager().getJobRecoveryLock().unlock();
		}
		
		return recovered;
	}


	private boolean isJobFailure(JobEntity je) {
		// Returns true unless the job shows signs of life. Example: a RUNNING job with a blank
		// getRunOn() is a failure, because remoteNodeIsUp returns false at once. Any status other
		// than QUEUING, RUNNING or TRANSFER falls through to true.
		switch(je.getStatus()) {
		case QUEUING:
			if (isInRetryQueue(je.getId())) {
				return false;
			}
			if (isInQueue(je.getId())) {
				return false;
			}
			if (isJobBeingHandled(je.getId())) {
				return false;
			}
			break;
		case RUNNING:
		case TRANSFER:
			if (remoteNodeIsUp(je.getRunOn())) {
				return false;
			}
			break;

		default:
			break;
		}
		
		return true;
	}
	
	
	/**
	 * Starts the job's task again rather than resuming the old job; recovered.from carries the old
	 * job id.
	 */
	private void doRecover(JobEntity je) {
		logger.info("Taking over the unfinished job[{}] from [{}]", je.getId(),je.getRunOn());
		
		Task task = getTaskManager().getTask(je.getTaskId());
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("comments", "job.comments.recovery.takeover");
		params.put("recovered.from", je.getId());
		params.put("is.recover", true);
		getTaskJobExecutor().startTask(task, params);
	}
	
	
	private boolean isInQueue(final String id) {
		PollCondition pc = new PollCondition(3, WAIT_INTERVAL, new Condition() {
			@Override
			public boolean isTrue() {
				return getHazelcastManager().getJobQueue().contains(new JobEntry(id));
			}
			
		});
		
		return pc.isTrue();
	}
	
	private boolean isInRetryQueue(final String id) {
		PollCondition pc = new PollCondition(3, WAIT_INTERVAL, new Condition() {
			@Override
			public boolean isTrue() {
				return getHazelcastManager().getRetryQueue().contains(new JobEntry(id));
			}
			
		});
		
		return pc.isTrue();
	}
	
	private boolean isJobBeingHandled(final String id) {
		// Uses 300 instead of WAIT_INTERVAL and reloads the job on each check, so a queued job
		// whose stored status became RUNNING also counts as handled.
		PollCondition pc = new PollCondition(3, 300, new Condition() {
			@Override
			public boolean isTrue() {
				return getJobManager().getJob(id).getStatus() == JobStatusEnum.RUNNING || getHazelcastManager().getJobQueue().contains(new JobEntry(id));
			}
			
		});
		
		return pc.isTrue();
	}
	


	private boolean remoteNodeIsUp(final String ip) {
		if (StringUtils.isBlank(ip)) {
			return false;
		}
		
		// Passes 5 with sleepTime, where the queue checks pass 3.
		PollCondition pc = new PollCondition(5, sleepTime, new Condition() {
			@Override
			public boolean isTrue() {
				return getHazelcastManager().isRemoteServerUp(ip);
			}
			
		});
		
		if (pc.isTrue()) {
			return true;
		}
		
		logger.info("node[{}] is down.", ip);
		return false;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	
}
