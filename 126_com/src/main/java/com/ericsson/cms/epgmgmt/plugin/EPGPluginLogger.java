/*
 * Adapts the plugin logging interface to the alarm activity log, tagging each entry with the
 * PLUGIN component.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;
import com.sysavio.neptune.util.InjectionUtil;

public class EPGPluginLogger implements IEPGPluginLogger {
	private IAlarmActivityLogManager aalManager;
	{
		// Looked up by name once per instance in an instance initializer, which runs before any
		// constructor body completes.
		aalManager = (IAlarmActivityLogManager) InjectionUtil.injectInstance("cms/AlarmActivityLogManager/local", IAlarmActivityLogManager.class);
	}
	
	/**
	 * Each public method forwards here and differs only in the severity it passes.
	 */
	private void log(PluginLogSeverity severity, String description) {
		aalManager.log(severity, PluginLogComponent.PLUGIN, description);
	}
	
	public void logInformation(String description) {
		log(PluginLogSeverity.INFORMATION, description);		
	}

	public void logWarning(String description) {
		log(PluginLogSeverity.WARNING, description);		
	}

	public void logError(String description) {
		log(PluginLogSeverity.ERROR, description);		
	}

	public void logCritical(String description) {
		log(PluginLogSeverity.CRITICAL, description);		
	}
}
