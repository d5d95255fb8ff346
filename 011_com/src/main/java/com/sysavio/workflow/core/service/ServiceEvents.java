package com.sysavio.workflow.core.service;

/**
 * Life-cycle steps of a service.
 */
public enum ServiceEvents {
	STARTING, STARTED, STOPPING, STOPPED
}
