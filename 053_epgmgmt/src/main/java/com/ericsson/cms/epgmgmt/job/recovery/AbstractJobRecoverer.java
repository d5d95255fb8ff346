package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract Job Recoverer.
 */
public abstract class AbstractJobRecoverer implements JobRecoverer {

	/** The task job executor. */
	private ITaskJobExecutor taskJobExecutor;
	
	/** The task manager. */
	private ITaskManager taskManager;
	
	/** The job manager. */
	private IJobManager jobManager;
	
	/** The recover job checker. */
	private RecoverJobChecker recoverJobChecker;
	
	/** The hazelcast manager. */
	private HazelcastManager hazelcastManager;
	
	/**
	 * Finished failure job.
	 *
	 * @param job the job
	 * @throws Exception the exception
	 */
	protected void finishedFailureJob(JobEntity job) throws Exception{
		// Only a job whose status still counts as proceeding is marked failed and saved; a job in
		// any other status is left unchanged and not written.
		if(JobStatusEnum.isTaskStatusInProceeding(job.getStatus())){
			job.setStatus(JobStatusEnum.FAILDED);
			// The error key alone describes the failure, so the message is set to empty.
			job.setErrorKey("ERR_NODE_REBOOT");
			job.setErrorMessage("");
			// The failed status is saved before the recovery checks run, so the job stays failed
			// even when it is skipped or its recovery throws.
			getJobManager().update(job);
		}
	}

	/**
	 * Gets the task job executor.
	 *
	 * @return the task job executor
	 */
	public ITaskJobExecutor getTaskJobExecutor() {
		return taskJobExecutor;
	}

	/**
	 * Gets the task manager.
	 *
	 * @return the task manager
	 */
	public ITaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * Gets the job manager.
	 *
	 * @return the job manager
	 */
	public IJobManager getJobManager() {
		return jobManager;
	}

	/**
	 * Gets the recover job checker.
	 *
	 * @return the recover job checker
	 */
	public RecoverJobChecker getRecoverJobChecker() {
		return recoverJobChecker;
	}

	/**
	 * Gets the hazelcast manager.
	 *
	 * @return the hazelcast manager
	 */
	public HazelcastManager getHazelcastManager() {
		return hazelcastManager;
	}	

	/**
	 * Sets the task job executor.
	 *
	 * @param taskJobExecutor the new task job executor
	 */
	@Autowired
	public void setTaskJobExecutor(ITaskJobExecutor taskJobExecutor) {
		// Setter injection leaves every dependency null until Spring has wired this bean; the
		// getters must not be used before then.
		this.taskJobExecutor = taskJobExecutor;
	}

	/**
	 * Sets the task manager.
	 *
	 * @param taskManager the new task manager
	 */
	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	/**
	 * Sets the job manager.
	 *
	 * @param jobManager the new job manager
	 */
	@Autowired
	public void setJobManager(IJobManager jobManager) {
		this.jobManager = jobManager;
	}

	/**
	 * Sets the recover job checker.
	 *
	 * @param recoverJobChecker the new recover job checker
	 */
	@Autowired
	public void setRecoverJobChecker(RecoverJobChecker recoverJobChecker) {
		this.recoverJobChecker = recoverJobChecker;
	}

	/**
	 * Sets the hazelcast manager.
	 *
	 * @param hazelcastManager the new hazelcast manager
	 */
	@Autowired
	public void setHazelcastManager(HazelcastManager hazelcastManager) {
		this.hazelcastManager = hazelcastManager;
	}




}
