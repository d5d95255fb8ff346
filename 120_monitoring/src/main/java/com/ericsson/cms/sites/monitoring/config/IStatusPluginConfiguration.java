/*
 * Plugin configuration extended with poll interval, endpoint URL, configuration id and display
 * name accessors.
 */
package com.ericsson.cms.sites.monitoring.config;

public interface IStatusPluginConfiguration extends PluginConfiguration {
	long getPollInterval();
	void setPollInterval(long interval);
	String getEndpointUrl();
	void setEndpointUrl(String url);
	String getConfigurationId();
	void setConfigurationDisplayName(String configurationDisplayName);
	String getConfigurationDisplayName();
	void setConfigurationId(String value);
	
}
