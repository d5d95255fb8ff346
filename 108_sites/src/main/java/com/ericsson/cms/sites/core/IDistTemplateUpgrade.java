/*
 * Start and stop contract for a service registered under OBJECT_NAME.
 */
package com.ericsson.cms.sites.core;

public interface IDistTemplateUpgrade {
	
	static final String OBJECT_NAME = "Sites:service=com.ericsson.cms.sites.IDistTemplateUpgrade";
	
	public void start();

	public void stop();

}
