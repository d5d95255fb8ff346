package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

/**
 * Local EJB contract for generic jobs; each execution is delivered to the job's ISchedulerCallback
 * class.
 */
@Local
@SuppressWarnings("PMD.TooManyMethods")
public interface IScheduler {

    /**
     * Returns the job specified by the given parameter.
     *
     * @param id the id of the job to be returned.
     * @return the job specified by the given parameter.
     */
    Job get(long id);

    /**
     * Returns all scheduler jobs in the system.
     *
     * @return all scheduler jobs in the system.
     */
    List<Job> getAllJobs();

    /**
	 * Returns all active scheduler jobs in the system.
	 *
	 * @return all active scheduler jobs in the system.
	 */
    List<Job> getAllActiveJobs();

    /**
     * Returns all jobs associated with the given entity type.
     *
     * @param associatedEntityType the entity type all jobs returned must be associated with.
     * @return all jobs associated with the given entity type.
     */
    List<Job> getJobsByAssociatedEntityType(String associatedEntityType);

    /**
	 * Returns all jobs associated with the given entity.
	 *
	 * @param associatedEntityType the entity type of the entity.
	 * @param associatedEntityId the entity id of the entity.
	 * @return all jobs associated with the given entity.
	 */
    List<Job> getJobsByAssociatedEntity(String associatedEntityType, long associatedEntityId);

    /**
	 * Creates a new job in the system. A new scheduled job now exists in the system according to the given rule.
	 *
	 * @param job the entity encapsulating the schedule rule and related job information like callback class, associated entities, etc.
	 * @return the newly created job entity, filled out with newly generated persisted values, such as job id.
	 */
    Job schedule(Job job);

    /**
	 * Used to actively enable or disable a job.
	 *
	 * @param id the job id identifying the job whose active state will be changed.
	 * @param active -- true to enable (active = true). False to disable (active = false) an existing job.
	 */
    void setActive(long id, boolean active);

    /**
     * Used to disassociate an entity from a given job.
     *
     * @param jobId the id of the job to disassociate the given entity with.
     * @param entityId the id of the entity to be disassociated from the given job.
     */
    void dissociate(long jobId, long entityId);

    /**
     * Used to delete a job.
     *
     * @param jobId the id of the job to be deleted.
     */
    void delete(long jobId);

    /**
     * Used to immediately run a given job.
     *
     * @param jobId the id of the job to be run immediately.
     */
    void runNow(long jobId);

    /**
     * Returns a list of past executions up to the given number specified.
     *
     * @param maxEntries the maximum number of past executions to return.
     * @return a list of past executions up to the given number specified.
     */
    List<PastExecution> getPastExecutions(int maxEntries);

    /**
     * Returns a list of known future executions. This list does not contain any job execution that is disabled or whose job is disabled.
     *
     * @param maxEntries the maximum number of next executions to return.
     * @return known future executions.
     */
    List<FutureExecution> getFutureExecutions(int maxEntries);

    /**
	 * Returns a list of known future executions. This list does not contain any job execution that is disabled but will contain future executions whose job is disabled.
	 *
	 * @param maxEntries the maximum number of next executions to return.
	 * @return known future executions that are not disabled.
	 */
    List<FutureExecution> getNFutureExecutions(int maxEntries);

    /**
	 * Used to selectively enable or disable a specific execution time for a specific job.
	 *
	 * @param jobId representing the job.
	 * @param executionTime the unique job execution time instant, specified as a Date and time.
	 * @param enabled the flag to set to enable or disable.  True to enable it.
	 */
    void setFutureExecutionEnabled(long jobId, Date executionTime, boolean enabled);
}
