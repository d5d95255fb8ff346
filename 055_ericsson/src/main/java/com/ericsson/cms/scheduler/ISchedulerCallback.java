package com.ericsson.cms.scheduler;

import java.util.Date;
import java.util.Set;

/**
 * Implemented by the party doing the work; the scheduler calls performAction once per execution,
 * handing over the entities to process and the recovery service to record results.
 */
public interface ISchedulerCallback {
	

	/**
	 * This method should be implemented by third party. When executed, it performs work for a given job.
	 * 
	 * @param jobId id of the job
	 * @param entityType type of associated entity
	 * @param associatedEntities set of entities on which job has to be executed. Can not be empty
	 * @param jobName name of the job
	 * @param scheduledTime scheduled time will be changed if it conflicts with a past execution
	 * @param originalScheduledTime original scheduled execution time
	 * @param recoveryService service that runs on objects and saves data
	 */
	public void performAction(long jobId, String entityType, Set<Long> associatedEntities, String jobName, Date scheduledTime, Date originalScheduledTime, IRecoveryService recoveryService);
}
