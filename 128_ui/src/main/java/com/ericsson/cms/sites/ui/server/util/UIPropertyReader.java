/*
 * Supplies server info by reading the configuration properties stored under the sites UI key; the
 * constructor looks up the configuration service once, and each getInfo call queries it again.
 */
package com.ericsson.cms.sites.ui.server.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

import org.apache.log4j.Logger;

public class UIPropertyReader implements IServerInfoProvider {

	/**
	 * Key that selects this UI's properties.
	 */
	private static final String SITES_UI = "com.ericsson.cms.sites.ui";
	private IConfigurationService configurationService;
	private Logger logger;

	
	// --------------- Constructors ---------------
	public UIPropertyReader() {
		configurationService = InjectionUtil.injectInstance(
				"cms/ConfigurationService/local",
				IConfigurationService.class);
		logger = Logger.getLogger(UIPropertyReader.class);
	}
	
	
	// --------------- Public methods ---------------
	@Override
	public Map<String,String> getInfo(){
		// Hands back the service's map as it comes, without copying or filtering it.
		Map<String, String> preferences = 
				configurationService.getProperties(SITES_UI);
		return preferences;
	}
	
	
}
