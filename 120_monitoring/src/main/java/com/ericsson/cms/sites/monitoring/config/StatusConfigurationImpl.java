/*
 * Plain field-backed IStatusPluginConfiguration: each getter returns what its setter stored, with
 * no validation, so the poll interval is 0 and the strings are null until set.
 */
package com.ericsson.cms.sites.monitoring.config;

public class StatusConfigurationImpl implements IStatusPluginConfiguration {

	String configurationDisplayName;
	String configurationId;
	String endpointUrl;
	/**
	 * SingleTaskTimer uses getPollInterval as its sleep interval in milliseconds.
	 */
	long pollInterval;

	public String getConfigurationDisplayName() {
		return configurationDisplayName;
	}

    public String getConfigurationId() {
        return configurationId;
    }

	public String getEndpointUrl() {
		return endpointUrl;
	}

	public long getPollInterval() {
		return pollInterval;
	}

    public void setConfigurationDisplayName(String value) {
        this.configurationDisplayName = value;
    }

    public void setConfigurationId(String value) {
        this.configurationId = value;
    }

    public void setEndpointUrl(String value) {
        this.endpointUrl = value;
    }

    public void setPollInterval(long value) {
        this.pollInterval = value;
    }

}
