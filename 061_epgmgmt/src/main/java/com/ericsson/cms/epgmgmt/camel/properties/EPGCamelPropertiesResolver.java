/*
 * Supplies Camel with the EPG configuration properties: each call runs ConfigProperties.init(),
 * warns if the resulting set is empty, logs its debug dump and returns that set, ignoring the
 * Camel context, the missing-location flag and the URIs.
 */
package com.ericsson.cms.epgmgmt.camel.properties;

import com.ericsson.cms.epgmgmt.util.ConfigProperties;

import java.util.Properties;

import org.apache.camel.CamelContext;
import org.apache.camel.component.properties.PropertiesResolver;
import org.apache.log4j.Logger;

/**
 * Get System Configuration Properties for EPG and provide them to Camel.
 */
public class EPGCamelPropertiesResolver implements PropertiesResolver {
	private static Logger logger = Logger.getLogger(EPGCamelPropertiesResolver.class);

	@Override
	public Properties resolveProperties(CamelContext camelContext, boolean ignoreMissingLocation,
			String... uri) throws Exception {
		logger.info("Configuration Properties for EPG:");
		// Called before the size check and the debug dump so that both read the state init leaves.
		ConfigProperties.init();
		if (ConfigProperties.getConfigPropertyFile().size() == 0) 
			logger.warn("Cannot find any configuration settings for EPG ");
		logger.info("\n"+ConfigProperties.getDebugString());
		return ConfigProperties.getConfigPropertyFile();
	}

}
