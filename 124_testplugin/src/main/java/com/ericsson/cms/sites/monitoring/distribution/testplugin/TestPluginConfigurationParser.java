/*
 * Turns one configuration's Properties into a StatusConfigurationImpl for the test plugin,
 * checking the required keys before it builds anything.
 */
package com.ericsson.cms.sites.monitoring.distribution.testplugin;

import com.ericsson.cms.sites.monitoring.config.ConfigUtils;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationPropertyKeys;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.config.PropertyFileConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.StatusConfigurationImpl;

import java.util.Properties;

public class TestPluginConfigurationParser<T> extends PropertyFileConfigurationParser {

	/**
	 * The configuration ID, endpoint URL and display name are each checked for a non-empty value
	 * before the object is built, and the method declares ConfigurationException for these checks.
	 * The poll interval is not among the checks and goes straight to ConfigUtils.parseLong.
	 */
	@Override
	protected IStatusPluginConfiguration validateProperties(
			Properties properties) throws ConfigurationException {

		//do any property validation needed
		ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.CONFIGURATION_ID.toString());
		ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.ENDPOINT_URL.toString());
		ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString());
		StatusConfigurationImpl statusConfig = new StatusConfigurationImpl();
		// simply setting properties from java Properties class.
		statusConfig.setConfigurationDisplayName(properties.getProperty(ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString()));
        statusConfig.setConfigurationId(properties.getProperty(ConfigurationPropertyKeys.CONFIGURATION_ID.toString()));
        statusConfig.setEndpointUrl(properties.getProperty(ConfigurationPropertyKeys.ENDPOINT_URL.toString()));
        // This value later sets the period of the timer that
        // TestDistributionStatusPlugin.startTimers creates for this configuration.
        statusConfig.setPollInterval(ConfigUtils.parseLong(properties.getProperty(ConfigurationPropertyKeys.POLL_INTERVAL.toString())));
		return statusConfig;
	}

}
