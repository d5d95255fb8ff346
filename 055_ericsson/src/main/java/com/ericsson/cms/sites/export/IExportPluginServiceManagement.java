/*
 * JBoss EJB3 management interface exposing start and stop lifecycle operations.
 */
package com.ericsson.cms.sites.export;

import org.jboss.ejb3.annotation.Management;

@Management
public interface IExportPluginServiceManagement {
	public void start();
	public void stop();
}
