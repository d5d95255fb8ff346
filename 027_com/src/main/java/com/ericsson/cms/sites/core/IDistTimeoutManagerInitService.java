/*
 * JBoss management interface for the timeout crash-recovery service, registered under OBJECT_NAME.
 */
package com.ericsson.cms.sites.core;

import org.jboss.ejb3.annotation.Management;

@Management
public interface IDistTimeoutManagerInitService
{
	String OBJECT_NAME = "Sites:service=com.ericsson.cms.sites.IDistTimeoutManagerInitService";

	public void start();

	public void stop();
}
