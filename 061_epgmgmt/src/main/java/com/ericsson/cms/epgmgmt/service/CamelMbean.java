package com.ericsson.cms.epgmgmt.service;

import org.jboss.ejb3.annotation.Management;

/**
 * Bean responsible for managing start-up of camel
 */
@Management
public interface CamelMbean {
	/**
	 * Starts Camel through the management interface.
	 */
	public void start();
	/**
	 * Stops Camel through the management interface.
	 */
	public void stop();
}
