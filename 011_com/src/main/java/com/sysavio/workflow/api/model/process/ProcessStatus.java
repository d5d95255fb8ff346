package com.sysavio.workflow.api.model.process;

/**
 * The status of a process instance, in the order of the workflow server's own statuses.
 */
public enum ProcessStatus {
	CREATED, RUNNING, BUSY, QUEUED, PAUSED, BRANCHED, ERROR, COMPLETED, CANCELLED
}
