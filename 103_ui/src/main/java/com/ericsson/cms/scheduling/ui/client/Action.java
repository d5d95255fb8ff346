package com.ericsson.cms.scheduling.ui.client;

/**
 * What a user does to a schedule or its executions on the schedules screen; each scheduler client
 * says which of them its users may do.
 */
public enum Action {
	VIEW, CREATE, MODIFY, ACTIVATE, INACTIVATE, EXECUTE, ENABLE_EXECUTION, DISABLE_EXECUTION, DELETE
}
