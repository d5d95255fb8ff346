/*
 * Start and stop contract for a service registered under OBJECT_NAME below.
 */
package com.ericsson.cms.sites.core;

public interface IDistTimeoutManagerInitService {

	static final String OBJECT_NAME = "Sites:service=com.ericsson.cms.sites.IDistTimeoutManagerInitService";
	
	public void start();

	public void stop();

}
