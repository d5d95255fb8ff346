package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

/**
 * Local EJB business interface for the job scheduler, so callers must run in the same application.
 * Jobs are addressed by numeric id and may be tied to an entity by a type and entity id pair. Both
 * get and getInternal look up by id; only get is documented as returning a copy, so changes made
 * to a job from get are not described as reaching the scheduler. Future execution lists are
 * limited by listSize, and a single future run is addressed by its job id and execution date when
 * enabled or disabled.
 */
@Local
public interface IScheduler {

	/** Retrieves a copy of a job associated with the given id. */
	Job get(long jobId);

	/** Retrieves a job associated with the given id. */
	Job getInternal(long jobId);

	/**
	 * Retrieves a job associated with a given name.
	 */
	Job getJobByJobName(String jobName);

	/** Retrieves all currently existing jobs. */
	List<Job> getAllJobs();

	/**
	 * Retrieves all existing active jobs.
	 */
	List<Job> getAllActiveJobs();

	/**
	 * Retrieves all jobs associated with a given entity type which is defined
	 * in the Job class.
	 */
	List<Job> getJobsByAssociatedEntityType(String entityType);

	/**
	 * Retrieves all jobs associated with a given entity id and the given entity
	 * type.
	 */
	List<Job> getJobsByAssociatedEntity(String entityType, long entityId);

	/**
	 * Creates a new job based on the given description.
	 */
	Job schedule(Job job);

	/**
	 * Activates or deactivates a job associated with the given id based on the
	 * given active parameter.
	 */
	void setActive(long jobId, boolean active);

	/**
	 * Dissociates a job associated with the given id and an entity id.
	 */
	void dissociate(long jobId, long entityId);

	/**
	 * Deletes a job associated with the given id.
	 */
	void delete(long jobId);

	/** Instantly runs the specified job - not removing it from the scheduler. */
	void runNow(long jobId);

	/**
	 * Lists up to the given number of the latest past executions.
	 */
	List<PastExecution> getPastExecutions(int listSize);

	/** Lists pending one-time job executions that should happen in the future. */
	List<FutureExecution> getFutureExecutions(int listSize);

	/**
	 * Lists the number of one-time future executions specified by the
	 * listSize parameter.
	 */
	List<FutureExecution> getNFutureExecutions(int listSize);

	/**
	 * Sets a future execution of a job to be enabled or disabled.
	 */
	void setFutureExecutionEnabled(long jobId, Date executionDate,
			boolean active);

	/**
	 * @return int indicating number of jobs using the given schedule rule
	 *         parameter value.
	 */
	int getJobCountSchRuleParamValueUsage(String value);

}
