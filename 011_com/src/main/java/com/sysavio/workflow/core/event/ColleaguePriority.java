package com.sysavio.workflow.core.event;

/**
 * Order in which colleagues receive an event: HIGH first, LOW last.
 */
public enum ColleaguePriority {
	HIGH, NORMAL, LOW
}
