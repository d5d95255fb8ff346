/*
 * Turns one parsed properties file into a status configuration object. The configuration id,
 * endpoint URL and display name are checked for content first. The poll interval and the web
 * service user name, password and domain are then copied from the same properties into a new
 * StatusConfigurationImpl, which is returned to the caller that drives
 * PropertyFileConfigurationParser.
 */
package com.ericsson.cms.sites.monitoring.mediaroom;

import com.ericsson.cms.sites.monitoring.config.ConfigUtils;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationPropertyKeys;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.config.PropertyFileConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.StatusConfigurationImpl;

import java.util.Properties;

public class MediaRoomConfigurationParser<T>
    extends
        PropertyFileConfigurationParser
{

    @Override
    protected IStatusPluginConfiguration validateProperties( Properties properties )
        throws ConfigurationException
    {

        // Only these three keys are checked for content. The poll interval and credential keys are
        // copied as found, so they may be absent.
        ConfigUtils.validatePropertyNotEmpty( properties, ConfigurationPropertyKeys.CONFIGURATION_ID.toString() );
        ConfigUtils.validatePropertyNotEmpty( properties, ConfigurationPropertyKeys.ENDPOINT_URL.toString() );
        ConfigUtils.validatePropertyNotEmpty( properties,
                ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString() );

        // A new object is built on every call, so configurations parsed from separate files share
        // no state.
        StatusConfigurationImpl statusConfig = new StatusConfigurationImpl();
        statusConfig.setConfigurationDisplayName( properties.getProperty( ConfigurationPropertyKeys.CONFIGURATION_DISPLAY_NAME.toString() ) );
        statusConfig.setConfigurationId( properties.getProperty( ConfigurationPropertyKeys.CONFIGURATION_ID.toString() ) );
        statusConfig.setEndpointUrl( properties.getProperty( ConfigurationPropertyKeys.ENDPOINT_URL.toString() ) );
        // The poll interval text goes through ConfigUtils.parseLong, so how a missing or malformed
        // value is handled depends on that method.
        statusConfig.setPollInterval( ConfigUtils.parseLong( properties.getProperty( ConfigurationPropertyKeys.POLL_INTERVAL.toString() ) ) );

        // The user name, password and domain are read with getProperty without checks, so each of
        // them is null when its key is missing from the file.
        statusConfig.setMediaRoomWSUserName( properties.getProperty( ConfigurationPropertyKeys.MEDIAROOM_USERNAME.toString() ) );
        statusConfig.setMediaRoomWSPassword( properties.getProperty( ConfigurationPropertyKeys.MEDIAROOM_PASSWORD.toString() ) );
        statusConfig.setMediaRoomWSDomain( properties.getProperty( ConfigurationPropertyKeys.MEDIAROOM_DOMAIN.toString() ) );
        return statusConfig;
    }

}
