/*
 * JBoss management interface exposing start and stop lifecycle operations.
 */
package com.ericsson.cms.epgmgmt.plugin;

import org.jboss.ejb3.annotation.Management;

@Management
public interface PluginMBean {
	public void start() throws Exception;
	public void stop();
}
