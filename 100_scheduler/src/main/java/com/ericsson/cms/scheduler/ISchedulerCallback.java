package com.ericsson.cms.scheduler;

import java.util.Date;
import java.util.Set;

/**
 * Used to receive callback notifications for job executions from Scheduler.
 *
 */
public interface ISchedulerCallback {

	/**
	 * The method called by Scheduler for every scheduled execution of a job.
	 *
	 * @param jobId the job id as set by Scheduler when job was originally scheduled.
	 * @param jobName the name of the job as specified in the job creation process.
	 * @param entityIds the set of entity IDs associated with the given job.
	 * @param entityType the entity type of the entities associated with the given job.
	 * @param start the starting time instant of the time period the entity IDs are for.
	 * @param end the ending time instant of the time period the entity IDs are for.
	 */
    void performAction(long jobId, String jobName, Set<Long> entityIds, String entityType, Date start, Date end);
}
