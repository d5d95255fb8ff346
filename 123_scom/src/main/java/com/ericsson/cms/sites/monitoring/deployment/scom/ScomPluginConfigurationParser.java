/*
 * Validates the properties of one SCOM status source and turns them into a
 * ScomStatusConfiguration. The id, endpoint URL and display name must be present, and the endpoint
 * URL is also checked as a folder, because the plugin later opens it as the directory it scans for
 * event files. The optional file-copy check interval becomes 0 when it is absent or empty.
 */
package com.ericsson.cms.sites.monitoring.deployment.scom;

import com.ericsson.cms.sites.monitoring.config.ConfigUtils;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationPropertyKeys;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.config.PropertyFileConfigurationParser;

import java.util.Properties;

import org.apache.axis.utils.StringUtils;

/**
 * Configures the ScomStatusPlugin by parsing the given
 * <code>Properties</code> object to retrieve the needed configuration
 * attributes.
 */
public class ScomPluginConfigurationParser<T> extends PropertyFileConfigurationParser {

    @Override
    protected IStatusPluginConfiguration validateProperties(Properties properties) throws ConfigurationException {

        ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.CONFIGURATION_ID.toString());

        ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.ENDPOINT_URL.toString());
        // The same value is handed to File in ScomStatusPlugin.startTimers, so it must be a
        // directory path on this host.
        ConfigUtils.validateFolderExists(properties, ConfigurationPropertyKeys.ENDPOINT_URL.toString());

        ConfigUtils.validatePropertyNotEmpty(properties, ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString());

        ScomStatusConfiguration statusConfig = new ScomStatusConfiguration();

        statusConfig.setConfigurationDisplayName(properties.getProperty(ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString()));
        statusConfig.setConfigurationId(properties.getProperty(ConfigurationPropertyKeys.CONFIGURATION_ID.toString()));
        statusConfig.setEndpointUrl(properties.getProperty(ConfigurationPropertyKeys.ENDPOINT_URL.toString()));
        // This becomes the period of this source's SingleTaskTimer in
        // ScomStatusPlugin.startTimers.
        statusConfig.setPollInterval(ConfigUtils.parseLong(properties.getProperty(ConfigurationPropertyKeys.POLL_INTERVAL.toString())));

        if (StringUtils.isEmpty(properties.getProperty(ConfigurationPropertyKeys.FILE_COPY_COMPLETION_CHECK_INTERVAL.toString()))) {
            // ScomStatusThread replaces 0 with a 100 ms wait, so an absent value still gives a
            // positive sleep between copy checks.
            statusConfig.setFileCopyCompletionCheckInterval(0);
        } else {
            statusConfig.setFileCopyCompletionCheckInterval(ConfigUtils.parseLong(properties.getProperty(ConfigurationPropertyKeys.FILE_COPY_COMPLETION_CHECK_INTERVAL.toString())));
        }

        return statusConfig;
    }
}
