package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.data.JobEntry;
import com.ericsson.cms.epgmgmt.utility.misc.Condition;
import com.ericsson.cms.epgmgmt.utility.misc.PollCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job Recoverer Scanner. 
 * Detect unfinished jobs triggered by remote data source and take over recreation on local node.
 */
public class JobRecovererScanner extends AbstractJobRecoverer implements Runnable {

	/** Default jobs recovery interval in millisecond */
	private static final int WAIT_INTERVAL = 3000;
	
	/** Default downtime threshold. */
	private static final int DEFAULT_DOWNTIME_THRESHOLD = 1800000;
	
	/** logger */
	private static Logger logger = LoggerFactory.getLogger(JobRecovererScanner.class); 
	
	/** The sleep time. */
	private int sleepTime = WAIT_INTERVAL;

	/**  Runs job recovery when other cluster node is down for downTimeThreshold. */
	private int downTimeThreshold = DEFAULT_DOWNTIME_THRESHOLD;
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Only the master node scans, so a remote job is taken over at most once across the
		// cluster.
		if (!this.getHazelcastManager().isMaster()){
			logger.info("This is not a master node, will skip the recovering procedure.");
			return;
		}	
		int recovered = this.recover();
		logger.info("Try to perform a recovery, {} job(s) are recovered.", recovered);
	}
	
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.job.recovery.JobRecoverer#recover()
	 */
	@Override
	public int recover() {
		// Same cluster-wide lock as DefaultJobRecoverer.
		this.getHazelcastManager().getJobRecoveryLock().lock();
		int recovered = 0;
		try {
			// Unlike DefaultJobRecoverer, this reads unfinished jobs from every node and filters
			// them through isJobFailure.
			List<JobEntity> unfinishedJobs = this.getJobManager().findUnfinishedJobs();
			for(JobEntity je : unfinishedJobs){
				try{
					if (!this.isJobFailure(je)) {
						continue;
					}
					logger.info("Job[{}] has failed for unknown reason.", je.getId());
					this.finishedFailureJob(je);
					if(!this.getRecoverJobChecker().shouldRecover(je)){
						logger.info("Job[{}] doesn't meet the recovery condition, will be skipped.", je.getId());
						continue;
					}
					this.doRecover(je);
					recovered ++;
				} catch (Exception e){
					logger.warn("Cannot recover job [" + je + "]", e);
				}
			}
		} finally {
			this.getHazelcastManager().getJobRecoveryLock().unlock();
		}
		return recovered;

	}

	/**
	 * Checks if is job failure.
	 *
	 * @param je the job entity
	 * @return true, if is job failure
	 */
	private boolean isJobFailure(JobEntity je) {
		// QUEUING counts as failed only if the job is in neither queue and is not being handled.
		// RUNNING or TRANSFER counts only if its node is down and the job started longer than the
		// threshold ago. Any other status is always treated as failed.
		switch (je.getStatus()) {
		case QUEUING:
			if (this.isInRetryQueue(je.getId())) {
				return false;
			}
			if (this.isInQueue(je.getId())) {
				return false;
			}
			if (this.isJobBeingHandled(je.getId())){
				return false;
			}
			break;
		case RUNNING:
		case TRANSFER:
			// If the remote server is still running, leave the job to it.
			if (this.remoteNodeIsUp(je.getRunOn())) {
				return false;
			}
			// if the downtime does not exceed the threshold, we just skip to process it.  
			if(!this.downtimeExceedThreshold(je.getStartDate())){
				return false;
			}
			break;			
		default:
			break;
		}
		return true;
	}


	/**
	 * Do recover.
	 *
	 * @param je
	 *            the job entity.
	 */
	private void doRecover(JobEntity je) {
		logger.info("Taking over the unfinished job[{}] from [{}]", je.getId(), je.getRunOn());
		Task task = this.getTaskManager().getTask(je.getTaskId());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("comments", "job.comments.recovery.takeover");
		// The id of the job being taken over is passed on with the new run.
		params.put("recovered.from", je.getId());
		params.put("is.recover", true);
		this.getTaskJobExecutor().startTask(task, params);
	}

	/**
	 * Whether the queue holds the job's entry. A Hazelcast queue's contains compares serialized
	 * entries; a list of its entries compares by key (JobEntry.equals).
	 */
	private static boolean holds(Collection<?> queue, String id) {
		return new ArrayList<Object>(queue).contains(new JobEntry(id));
	}

	/**
	 * Checks if is in queue.
	 *
	 * @param id the id
	 * @return true, if is in queue
	 */
	private boolean isInQueue(final String id) {
		PollCondition pollCondition = new PollCondition(3l, 3000l,
				new Condition() {
					@Override
					public boolean isTrue() {
						return holds(getHazelcastManager().getJobQueue(), id);
					}
				});
		return pollCondition.isTrue();
	}


	/**
	 * Checks if is in retry queue.
	 *
	 * @param id the id
	 * @return true, if is in retry queue
	 */
	private boolean isInRetryQueue(final String id) {
		PollCondition pollCondition = new PollCondition(3l, 3000l,
				new Condition() {
					@Override
					public boolean isTrue() {
						return holds(getHazelcastManager().getRetryQueue(), id);
					}
				});
		return pollCondition.isTrue();
	}
	
	/**
	 * Checks if is job being handled.
	 *
	 * @param id the id
	 * @return true, if is job being handled
	 */
	private boolean isJobBeingHandled(final String id) {
		PollCondition pollCondition = new PollCondition(3l, 300l,
				new Condition() {
					@Override
					public boolean isTrue() {
						// Either a RUNNING status in the store or an entry in the job queue means
						// another node has picked the job up.
						return getJobManager().getJob(id).getStatus() == JobStatusEnum.RUNNING
								|| holds(getHazelcastManager().getJobQueue(), id);
					}
				});
		return pollCondition.isTrue();
	}
	
	
	/**
	 * Checks if is downtime exceed threshold.
	 *
	 * @param startTime the start time
	 * @return true, if is downtime exceed threshold
	 */
	private boolean downtimeExceedThreshold(Date startTime) {		
	    // Measured from the job's start, not from when its node went down. With the default
	    // 1,800,000 ms (30 minutes), a job started 31 minutes ago gives 1,860,000 > 1,800,000,
	    // which returns true.
	    return Calendar.getInstance().getTimeInMillis() - startTime.getTime() > this.downTimeThreshold ? true : false;
	}

	/**
	 * Checks if is remote node up.
	 *
	 * @param ip the ip
	 * @return true, if is remote server up.
	 */
	private boolean remoteNodeIsUp(String ip){
		// A blank runOn counts as a down node, so the job falls through to the downtime check.
		if (StringUtils.isBlank(ip) ) return false;
		final String ipAddress = ip;
		// sleepTime defaults to 3000 and can be changed through setSleepTime.
		PollCondition condition = new PollCondition(5L, sleepTime, new Condition(){
			@Override
			public boolean isTrue() {
				return getHazelcastManager().isRemoteServerUp(ipAddress);
			}
		});
		if(condition.isTrue()){
			return true;
		}
		logger.info("node[{}] is down.", ipAddress);
		return false;
	}

	/**
	 * Sets the sleep time.
	 *
	 * @param sleepTime the new sleep time
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * Sets the down time threshold.
	 *
	 * @param downTimeThreshold the new down time threshold
	 */
	public void setDownTimeThreshold(int downTimeThreshold) {
		// The threshold is in milliseconds, compared with the job's elapsed time since start.
		this.downTimeThreshold = downTimeThreshold;
	}	
}
