/*
 * Builds a status plugin configuration from one MediaFirst property set. The configuration id,
 * endpoint URL and display name keys go through ConfigUtils.validatePropertyNotEmpty before any
 * value is read. The result then carries those three values plus the poll interval and tenant id.
 */
package com.ericsson.cms.sites.monitoring.mediafirst;

import com.ericsson.cms.sites.monitoring.config.ConfigUtils;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationPropertyKeys;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.config.PropertyFileConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.StatusConfigurationImpl;

import java.util.Properties;

/**
 * parser for MediaFirst configuration specifically
 */
public class MediaFirstConfigurationParser<T> extends PropertyFileConfigurationParser {

	@Override
	protected IStatusPluginConfiguration validateProperties(Properties properties) throws ConfigurationException {
		ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.CONFIGURATION_ID.toString());
		ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.ENDPOINT_URL.toString());
		ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString());

		StatusConfigurationImpl statusConfig = new StatusConfigurationImpl();

		statusConfig.setConfigurationDisplayName(properties.getProperty(ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString()));

		statusConfig.setConfigurationId(properties.getProperty(ConfigurationPropertyKeys.CONFIGURATION_ID.toString()));

		statusConfig.setEndpointUrl(properties.getProperty(ConfigurationPropertyKeys.ENDPOINT_URL.toString()));

		// The poll interval and tenant id are not validated. Properties.getProperty returns null
		// for an absent key, so the tenant id can be null, and a missing interval is handled
		// however ConfigUtils.parseLong treats null.
		statusConfig.setPollInterval(ConfigUtils.parseLong(properties.getProperty(ConfigurationPropertyKeys.POLL_INTERVAL.toString())));

		statusConfig.setTenantId(properties.getProperty(ConfigurationPropertyKeys.TENANT_ID.toString()));

		return statusConfig;
	}


}
