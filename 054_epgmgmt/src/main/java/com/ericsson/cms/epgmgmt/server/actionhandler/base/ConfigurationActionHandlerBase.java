/*
 * Holds a configuration manager that Spring injects through the setter. Handler subclasses reach
 * it with the getter once the bean is wired.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.service.IConfigurationManager;

import org.springframework.beans.factory.annotation.Autowired;

public class ConfigurationActionHandlerBase {
	private IConfigurationManager configurationManager;

	public IConfigurationManager getConfigurationManager() {
		return configurationManager;
	}

	@Autowired
	public void setConfigurationManager(
			IConfigurationManager configurationManager) {
		this.configurationManager = configurationManager;
	}


}
