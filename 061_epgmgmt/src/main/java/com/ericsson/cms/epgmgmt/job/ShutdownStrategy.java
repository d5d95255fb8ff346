package com.ericsson.cms.epgmgmt.job;

/**
 * This enum class defines 3 shutdown strategies for job executor.
 * 
 * SHUTDOWN_IMMEDIATELY: 			Shutdown always immediate. It will cancel all running task.
 * WAIT_FOR_CURRENT: Shutdown after wait the current program until finished.
 * WAIT_FOR_ALL:          Shutdown after wait all jobs, including the programe in queue.
 *
 */
public enum ShutdownStrategy {
	/**
	 * Shutdown behaviors for the job executor, ordered by how much work they let finish.
	 */
	SHUTDOWN_IMMEDIATELY,
	WAIT_FOR_CURRENT, 
	WAIT_FOR_ALL
}
