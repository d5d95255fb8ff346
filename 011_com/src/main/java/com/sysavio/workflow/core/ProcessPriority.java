package com.sysavio.workflow.core;

/**
 * Priority of a process; queued requests of higher-priority processes are served first.
 */
public enum ProcessPriority {
	LOW, NORMAL, HIGH
}
