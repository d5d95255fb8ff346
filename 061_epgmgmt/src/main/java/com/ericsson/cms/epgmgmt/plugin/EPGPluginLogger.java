package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.epgmgr.plugin.IEPGPluginLogger;

/**
 * Plugin-facing logger that writes plugin messages to the alarm/activity log under the PLUGIN
 * component. Each entry is tagged with the source id and type set on this instance.
 */
public class EPGPluginLogger implements IEPGPluginLogger {

	/**
	 * Resolved from the application context when the logger is constructed, so an instance can
	 * only be created after that context is available.
	 */
	private final IAlarmActivityLogManager aalManager = (IAlarmActivityLogManager) ApplicationContextUtil
			.getBean("alarmActivityLogManager", IAlarmActivityLogManager.class);

	/**
	 * Stays -1 and the type stays null until the setters are called. The instance PluginFactory
	 * creates never sets them, so its entries carry these defaults until PluginExecutor replaces
	 * the logger.
	 */
	private long sourceId = -1;
	private String sourceType = null;

	/**
	 * Log plugin log entries to audit logs.
	 * 
	 * @param severity
	 *            severity of the entry.
	 * @param description
	 *            the description.
	 */
	private void log(PluginLogSeverity severity, String description) {

		// A null description is sent as an empty string, so callers may pass null.
		aalManager.log(severity, PluginLogComponent.PLUGIN, description == null ? "" : description, getSourceId(),
				getSourceType());

	}

	/**
	 * Log a plugin log entry for an information message.
	 * 
	 * @param description
	 *            the description of the event.
	 */
	public void logInformation(String description) {

		log(PluginLogSeverity.INFORMATION, description);

	}

	/**
	 * Log a plugin log entry for a warning message.
	 * 
	 * @param description
	 *            the description of the event.
	 */
	public void logWarning(String description) {

		log(PluginLogSeverity.WARNING, description);

	}

	/**
	 * Log a plugin log entry for an error message.
	 * 
	 * @param description
	 *            the description of the event.
	 */
	public void logError(String description) {

		log(PluginLogSeverity.ERROR, description);

	}

	/**
	 * Log a plugin log entry for a critical message.
	 * 
	 * @param description
	 *            the description of the event.
	 */
	public void logCritical(String description) {

		log(PluginLogSeverity.CRITICAL, description);

	}

	/**
	 * Getter for the source id.
	 * 
	 * @return the source id.
	 */
	public long getSourceId() {
		return sourceId;
	}

	/**
	 * Setter for the source id.
	 * 
	 * @param sourceId
	 *            the source id.
	 */
	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @param sourceType
	 *            the sourceType to set
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
