package com.ericsson.cms.sites.monitoring;

/**
 * Management interface for the monitoring service
 */
public interface IMonitoringServiceManagement {

	/**
	 * Creates the monitoring service
	 * 
	 * @throws Exception If the monitoring service cannot be created
	 */
	public void create () throws Exception;
	
	/** 
	 * Starts the monitoring service after it has been constructed
	 * 
	 * @throws Exception If the monitoring service cannot start
	 */
	public void start () throws Exception;

	
	/**
	 * Stops the monitoring service
	 */
	public void stop ();

	/**
	 * Removes the monitoring service
	 */
	public void destroy ();

}
