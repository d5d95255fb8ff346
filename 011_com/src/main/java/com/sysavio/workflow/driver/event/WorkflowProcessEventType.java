package com.sysavio.workflow.driver.event;

/**
 * The life-cycle steps of a process instance (and its tokens) that the engine announces through
 * a WorkflowProcessEvent.
 */
public enum WorkflowProcessEventType
{
	STARTED,
	RESUMED,
	QUEUED,
	DEQUEUED,
	ACQUIRED,
	RELEASED,
	BRANCHED,
	JOINED,
	DELETED,
	STOPPED,
	PAUSING,
	PAUSED,
	CANCELLING,
	CANCELLED,
	FAILED,
	CRASHED,
	TIMEOUT,
	PRIORITY_CHANGED
}
