package com.ericsson.cms.sites.monitoring;

/**
 * Represents the action to be performed by the monitoring service
 */
public enum SiteMonitoringAction {
	/**
	 * ASSOCIATE and DISSOCIATE are separate actions from START_MONITORING and STOP_MONITORING.
	 */
	ASSOCIATE,
	DISSOCIATE,
	START_MONITORING,
	STOP_MONITORING
}
