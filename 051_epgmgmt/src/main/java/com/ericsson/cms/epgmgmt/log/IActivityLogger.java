package com.ericsson.cms.epgmgmt.log;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;

/**
 * The interface of activity log.
 */
public interface IActivityLogger {
	/**
	 * Write the activity log
	 * 
	 * @param severity
	 *            The log severity
	 * @param component
	 *            The log component
	 * @param info
	 *            The log information
	 */
	void log(PluginLogSeverity severity, PluginLogComponent component,
	         String info);

	/**
	 * Write activity log with a CSV unique id and its type.
	 * 
	 * @param severity
	 *            The log severity
	 * @param component
	 *            The log component
	 * @param info
	 *            The log information
	 * @param csvUniqueId
	 *            The CSV unique id related to this info
	 * @param csvUniqueIdType
	 *            The type of this CSV unique id
	 */
	void log(PluginLogSeverity severity, PluginLogComponent component,
	         String info, long csvUniqueId, String csvUniqueIdType);
}
