/*
 * JBoss management interface for the template upgrade service, registered under OBJECT_NAME.
 */
package com.ericsson.cms.sites.core;

import org.jboss.ejb3.annotation.Management;

@Management
public interface IDistTemplateUpgrade
{
	String OBJECT_NAME = "Sites:service=com.ericsson.cms.sites.IDistTemplateUpgrade";

	void start();

	void stop();
}
