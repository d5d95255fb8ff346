package com.sysavio.workflow.core.health;

/**
 * The health of a server component, as the system monitor reports it.
 */
public enum ComponentHealthStatus {
	OK,
	ERROR
}
