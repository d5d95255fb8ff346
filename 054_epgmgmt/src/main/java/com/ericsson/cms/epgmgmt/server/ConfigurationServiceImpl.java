/*
 * Exposes configuration lookups as a remote service. Each call forwards the property name to a
 * configuration manager and returns its string or int value unchanged. The manager is fetched from
 * the application context once, when the class loads. The relative path registers the service, and
 * getServiceImplementation reports this class.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.rpc.IEPGConfigurationService;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IConfigurationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

public class ConfigurationServiceImpl implements IEPGConfigurationService, NeptuneRemoteService {
	/**
	 * Static and resolved during class initialization, before any constructor runs, so every
	 * instance shares this one manager.
	 */
	private static IConfigurationManager configurationManager = ApplicationContextUtil.getBean("configurationManager", IConfigurationManager.class);

	public ConfigurationServiceImpl() {
	}

	@Override
	public String getConfigStringValue(String propertyName) throws NeptuneException{
		return configurationManager.getConfigStringValue(propertyName);
	}

	@Override
	public int getConfigIntValue(String propertyName) throws NeptuneException{
		return configurationManager.getConfigIntValue(propertyName);
	}

	@Override
	public String getRelativePath() {
		return "service/epgmgmt/IEPGConfigurationService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

}
