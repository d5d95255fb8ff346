/*
 * Runs once at startup and recovers jobs left unfinished on this node. It holds the job recovery
 * lock from HazelcastManager while it fetches the unfinished jobs recorded for the local IP. Each
 * of those jobs that is still in progress is marked failed, and its task is restarted only when
 * RecoverJobChecker approves.
 */
package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.service.LifeCycle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Default Job Recoverer.
 */
public class DefaultJobRecoverer extends AbstractJobRecoverer implements LifeCycle {
	
	/** logger */
	private static Logger logger = LoggerFactory.getLogger(DefaultJobRecoverer.class); 
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.LifeCycle#start()
	 */
	@Override
	public void start() {
		this.recover();
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.LifeCycle#stop()
	 */
	@Override
	public void stop() {}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.job.recovery.JobRecoverer#recover()
	 */
	@Override
	public int recover() {
		// The lock is taken before the try, so the finally block unlocks only a lock this call
		// holds.
		this.getHazelcastManager().getJobRecoveryLock().lock();
		int recovered = 0;
		try {
			List<JobEntity> jobs = this.getJobManager().findUnfinishedJobs(this.getHazelcastManager().getLocalIpAddressFromClusterList()); 
			if(CollectionUtils.isEmpty(jobs))
				return 0;
			for(JobEntity je : jobs){
				try {
					logger.info("Job[{}] has failed for unknown reason.", je.getId());
					// The job is marked failed before the check, so a job that is not restarted
					// still ends up failed.
					this.finishedFailureJob(je);
					if(!this.getRecoverJobChecker().shouldRecover(je)){
						logger.info("Job[{}] does not need recover.", je.getId());
						continue;
					}
					this.doRecover(je);
					recovered ++;
				} catch (Exception e){
					logger.warn("Error happen while recovering job", e);
				}
			}
		} finally {
			this.getHazelcastManager().getJobRecoveryLock().unlock();
		}
		return recovered;
	}

	/**
	 * Do recover.
	 *
	 * @param je the job entity
	 */
	private void doRecover(JobEntity je) {
		logger.info("Recovering Job[{}]", je.getId());
		Task task = this.getTaskManager().getTask(je.getTaskId());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("comments", "job.comments.recovery.from.failure");
		params.put("is.recover", true);
		this.getTaskJobExecutor().startTask(task, params);
	}
}
