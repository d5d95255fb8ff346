/*
 * Constant names for status plugin configuration properties.
 */
package com.ericsson.cms.sites.monitoring.config;

public enum ConfigurationPropertyKeys {
	CONFIGURATION_DISPLAY_NAME,
	CONFIGURATION_ID,
	ENDPOINT_URL,
	POLL_INTERVAL,
	FILE_COPY_COMPLETION_CHECK_INTERVAL
}
