package com.sysavio.workflow.core;

/**
 * State of a process token.
 */
public enum ProcessStatus {
	CREATED, RUNNING, BUSY, QUEUED, PAUSED, BRANCHED, ERROR, COMPLETED, CANCELLED
}
