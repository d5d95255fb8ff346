/*
 * A configuration service that passes every IConfigurationService call on to the Neptune
 * configuration service. start looks up that service by name through InjectionUtil and keeps it,
 * and stop drops it. Every method except getServiceName reads the kept field. Calling them before
 * start or after stop therefore throws NullPointerException.
 */
package com.sysavio.workflow.util.conf;

import com.sysavio.neptune.configuration.entity.IProductInfo;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.SettingValidationException;
import com.sysavio.workflow.core.service.Service;

import java.io.File;
import java.util.Map;

public class NeptuneConfiguration implements IConfigurationService, Service {
	/**
	 * Set by start and cleared by stop; no method here checks it for null.
	 */
	private IConfigurationService service;
	
	@Override
	public File getFile(String filename) {
		return service.getFile(filename);
	}

	@Override
	public File getFile(String folder, String filename) {
		return service.getFile(folder, filename);
	}

	@Override
	public String getInstallDirectory() {
		return service.getInstallDirectory();
	}

	@Override
	public String getServiceName() {
		// This is the same registry name LocalConfiguration returns, so the conf Activator finds
		// whichever class its bundle names.
		return "Configuration Admin";
	}

	@Override
	public void start() {
		// WorkflowModuleProvider uses the same lookup name, so both reach the same Neptune
		// service.
		service = InjectionUtil.injectInstance(NEPTUNE_SERVICE_NAME, IConfigurationService.class);
	}

	private static final String NEPTUNE_SERVICE_NAME = "cms/ConfigurationService/local";

	@Override
	public void stop() {
		service = null;
	}

	@Override
	public IProductInfo getProductInfo() {
		return service.getProductInfo();
	}

	@Override
	public Map<String, String> getProperties(String group) {
		return service.getProperties(group);
	}

	@Override
	public String getAllSettingDefinitionsAsJSON() {
		return service.getAllSettingDefinitionsAsJSON();
	}

	@Override
	public void saveSettings(String group, Map<String, String> keyValues) throws SettingValidationException {
		service.saveSettings(group, keyValues);
	}

	@Override
	public String getPropertiesAsJSON(String group) {
		return service.getPropertiesAsJSON(group);
	}

	@Override
	public void importAllSettings(Map<String, Map<String, String>> importSettings, boolean overWrite)
			throws SettingValidationException {
		service.importAllSettings(importSettings, overWrite);
	}

	@Override
	public void saveSettings(String group, Map<String, String> keyValues, boolean overwrite)
			throws SettingValidationException {
		service.saveSettings(group, keyValues, overwrite);
	}

	@Override
	public void saveSingleSetting(String groupName, String variablePath, String value)
			throws SettingValidationException {
		service.saveSingleSetting(groupName, variablePath, value);
	}
}
