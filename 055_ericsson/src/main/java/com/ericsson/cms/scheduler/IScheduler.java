package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

/**
 * Local EJB view only, so callers must run in the same application; arguments and results pass by
 * reference, not by copy.
 */
@Local
public interface IScheduler {

	/**
	 * Retrieve Job with given id
	 * 
	 * @param id
	 * @return
	 */
	public Job get(long id);
	

	/**
	 * Retrieve Job with given id. Same as get(long id) except that associated entity list is downloaded
	 * 
	 * @param id
	 * @return
	 */
	public Job getInternal(long id);

	/**
	 * Retrieve Job with given job name. Job name is unique.
	 * 
	 * @param jobName
	 * @return
	 */
	public Job getJobByJobName(String jobName);

	/**
	 * Return all the jobs
	 * 
	 * @return
	 */
	public List<Job> getAllJobs();

	/**
	 * Return all the active jobs
	 * 
	 * @return
	 */
	public List<Job> getAllActiveJobs();

	/**
	 * @param clientName
	 * @return
	 */
	public List<Job> getJobsByAssociatedEntityType(String clientName);
	
	/**
	 * list all the jobs associated to given entity
	 * 
	 * @param clientName
	 * @param entityId
	 * @return
	 */
	public List<Job> getJobsByAssociatedEntity(String clientName,long entityId);

	/**
	 * Add new job to scheduler. Job name is unique.
	 * 
	 * @param job
	 * @return
	 */
	public Job schedule(Job job);

	/**
	 * Update status of the job
	 * 
	 * @param jobId
	 * @param active
	 *            activate or deactivate
	 */
	public void setActive(long jobId, boolean active);

	/**
	 * Dissociate given entityId with the job.
	 * 
	 * @param jobId
	 * @param entityId
	 */	
	public void dissociate(long jobId, long entityId);

	/**
	 * Remove job from the scheduler with jobId
	 * 
	 * @param jobId
	 */	
	public void delete(long jobId);


	/**
	 * Execute the job with jobid as soon as possible. Check the status of
	 * future task
	 * 
	 * @param jobId
	 */	
	public void runNow(long jobId);

	/**
	 * Describe last N job executions
	 * 
	 * @param number
	 * @return
	 */
	public List<PastExecution> getPastExecutions(int number);

	/**
	 * Describe next N job executions planned by scheduler
	 * 
	 * @param number
	 * @return
	 */	
	public List<FutureExecution> getFutureExecutions(int number);
	
	
	/**
	 * Describe the next N job executions from the current execution time that are enabled
	 * 
	 * @param number
	 * @return
	 */
	public List<FutureExecution> getNFutureExecutions(int number);


	/**
	 * Update status of future execution
	 * 
	 * @param jobId ID of the job to enable future execution
	 * @param executionTime specific future execution need to be enabled
	 * @param active enable or disable future execution
	 */	
	public void setFutureExecutionEnabled(long jobId, Date executionTime, boolean active);

	/**
	 * Return list of jobNames that are using the specified schedule rule, param value of the cron
	 * @param paramName name of the param
	 * @return a list of jobNames
	 * 
	 */
	public List<String> getJobsSchRuleParamValueUsage(String paramName);
}
