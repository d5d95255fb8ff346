/*
 * Supplies Camel's property values from the configuration service rather than from the locations
 * Camel passes in. resolveProperties ignores the context, the ignoreMissingLocation flag and the
 * location list. It copies every entry of getConfigurations() into a new Properties object. The
 * service must be injected through the setter before Camel resolves any property, because the
 * method uses it without a null check.
 */
package com.ericsson.cms.epgmgmt.camel.properties;

import com.ericsson.cms.epgmgmt.config.IConfigurationService;

import java.util.List;
import java.util.Properties;

import org.apache.camel.CamelContext;
import org.apache.camel.component.properties.PropertiesLocation;
import org.apache.camel.component.properties.PropertiesResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EPGCamelPropertiesResolver implements PropertiesResolver {
	
	private static Logger logger = LoggerFactory.getLogger(EPGCamelPropertiesResolver.class);

	private IConfigurationService configurationService;
	
	/**
	 * This method is used to access IConfigurationService instance
	 * @param configurationService
	 */
	@Autowired
	public void setConfigurationService(IConfigurationService configurationService) {
		this.configurationService = configurationService;
	}
	
	/**
	 * This method is used to resolve different configuration properties.
	 */
	public Properties resolveProperties(CamelContext context, boolean ignoreMissingLocation,
			List<PropertiesLocation> locations) throws Exception {
		
		logger.info("Configuration Properties for EPG:");
		// An empty configuration only logs a warning; resolution still succeeds and returns an
		// empty Properties, so placeholders fail later, where they are used.
		if (configurationService.getConfigurations().size() == 0) {
			logger.warn("Cannot find any configuration settings for EPG ");
	    }
		
	    Properties props = new Properties();
	    props.putAll(configurationService.getConfigurations());

	    return props;
	}

}
