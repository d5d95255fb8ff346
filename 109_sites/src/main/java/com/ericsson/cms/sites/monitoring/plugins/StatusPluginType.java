package com.ericsson.cms.sites.monitoring.plugins;

/**
 * Kind of status a plugin reports; UNKNOWN covers plugins whose type is not set or recognised.
 */
public enum StatusPluginType {

	/*
	 * Kind of status a plugin reports.
	 */

	DISTRIBUTION_STATUS, DEPLOYMENT_STATUS, UNKNOWN
}
