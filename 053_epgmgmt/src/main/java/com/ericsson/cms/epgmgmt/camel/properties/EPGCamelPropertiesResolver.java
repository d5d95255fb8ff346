/*
 * Supplies Camel's properties component with placeholder values taken from the injected
 * configuration service rather than from property files. The service must be set through the
 * setter before properties are resolved; an empty configuration only logs a warning and yields
 * empty Properties.
 */
package com.ericsson.cms.epgmgmt.camel.properties;

import com.ericsson.cms.epgmgmt.config.IConfigurationService;

import java.util.Properties;

import org.apache.camel.CamelContext;
import org.apache.camel.component.properties.PropertiesResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EPGCamelPropertiesResolver implements PropertiesResolver {

    private static Logger logger = LoggerFactory.getLogger(EPGCamelPropertiesResolver.class);
    private IConfigurationService configurationService;

    @Override
    public Properties resolveProperties(CamelContext camelContext, boolean ignoreMissingLocation, String... uri) throws Exception {
        logger.info("Configuration Properties for EPG:");

        if (configurationService.getConfigurations().size() == 0) {
            logger.warn("Cannot find any configuration settings for EPG ");
        }

        Properties props = new Properties();
        // A fresh Properties object is filled from the configuration map on each call;
        // ignoreMissingLocation and the uri locations are never read, so the configuration service
        // is the only source of values.
        props.putAll(configurationService.getConfigurations());
        return props;
    }

    @Autowired
    public void setConfigurationService(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }
}
