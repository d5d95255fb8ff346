/*
 * Declares a JBoss EJB3 management interface with start and stop operations.
 */
package com.ericsson.cms.epgmgmt.plugin;

import org.jboss.ejb3.annotation.Management;

@Management
public interface PluginMBean {
	void start();

	void stop();

}
