/*
 * Turns one loaded property set into a StatusConfigurationImpl for the test plugin. The
 * configuration id, endpoint URL and display name are checked as non-empty before any value is
 * copied, so no configuration object is built when a check fails.
 */
package com.ericsson.cms.sites.monitoring.deployment.testplugin;

import com.ericsson.cms.sites.monitoring.config.ConfigUtils;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationPropertyKeys;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.config.PropertyFileConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.StatusConfigurationImpl;

import java.util.Properties;

public class TestPluginConfigurationParser<T> extends PropertyFileConfigurationParser {
	
	@Override
	protected IStatusPluginConfiguration validateProperties(Properties properties) throws ConfigurationException {

		// The poll interval is not checked here; its raw value goes to ConfigUtils.parseLong,
		// which decides how a missing or malformed value is handled.
		ConfigUtils.validatePropertyNotEmpty( properties, ConfigurationPropertyKeys.CONFIGURATION_ID.toString()            );
		ConfigUtils.validatePropertyNotEmpty( properties, ConfigurationPropertyKeys.ENDPOINT_URL.toString()                );
		ConfigUtils.validatePropertyNotEmpty( properties, ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString() );

		StatusConfigurationImpl statusConfig = new StatusConfigurationImpl();

		statusConfig.setConfigurationDisplayName(properties.getProperty(ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString()));
		statusConfig.setConfigurationId(properties.getProperty(ConfigurationPropertyKeys.CONFIGURATION_ID.toString()));
		// The endpoint URL is later used as a CSV file path relative to the configuration
		// directory.
		statusConfig.setEndpointUrl(properties.getProperty(ConfigurationPropertyKeys.ENDPOINT_URL.toString()));
		statusConfig.setPollInterval(ConfigUtils.parseLong(properties.getProperty(ConfigurationPropertyKeys.POLL_INTERVAL.toString())));

		return statusConfig;
	}

}
