package com.sysavio.workflow.util;

/**
 * This class will contain string constants used as keys into the application
 * properties properties file (application.properties).  By adding these elements 
 * to this file we do not have to constantly ripple string changes in all the source 
 * files that are statically using these properties.
 * 
 */
public final class ApplicationPropertyKeys {

	// No constructors for a constants class 
	private ApplicationPropertyKeys() {};
	
	/** The host name of the application. */
	public static final String APPLICATION_HOST_NAME = "application.hostName";

	/** Application Configuration **/
	public static final String APPLICATION_URL = "application.url";
	
	/** The properties that define the Workflow System as the source destination from the Adaptor's perspective */
	public static final String SOURCE_CONNECTION_TYPE = "Source.ConnectionType";
	/**
	 * The connection string format depends on the connection type: a URL for URL, or "host:port"
	 * for IP_PORT.
	 */
	public static final String SOURCE_CONNECTION_STRING = "Source.ConnectionString";
	public static final String SOURCE_NAME = "Source.Name";
	
	/** The properties that define where Adaptors should send response messages to */
	public static final String RESPONSE_DESTINATION_CONNECTION_TYPE = "ResponseDestination.ConnectionType";
	/**
	 * This follows the same type-dependent format as the Source connection string.
	 */
	public static final String RESPONSE_DESTINATION_CONNECTION_STRING = "ResponseDestination.ConnectionString";
	
	/** The properties used for the SAN Manager. **/
	/**
	 * This is the number of seconds between successive updates
	 * from the SAN File Subsystem service.
	 */
	public static final String SAN_UPDATE_FREQUENCY = "SANManager.DriveUpdateFrequency";

	/** Used by the SAN Manager to query for the latest drive status. */
	public static final String SAN_SERVICE_URL = "SANManager.ServiceURL";

	/** This is the number of seconds between periodic health polls for systems registered in the config */
	public static final String ALERTS_HEALTH_POLL_FREQUENCY = "AlertSystemHealthManager.HealthStatusPollFrequency";

	/** The format for displaying the duration of a process */
	public static final String DURATION_FORMAT = "Duration.Format";
	
	/** Location on the fs where Workflow can access its configuration files */
	public static final String WFS_CONFIG_PATH = "WorkflowApp.ConfigPath";
	
	/** Used by the PMM Specification Manager **/
	public static final String CLIENT_CLASSES_DIRECTORY = "clientClassesDirectory";
	/**
	 * This key is read through the same property set as clientClassesDirectory, which
	 * loadProperties may override.
	 */
	public static final String PMM_SPECS_DIRECTORY = "pmmSpecsDirectory";
	
	/** Used by the web to construct the URL on which the reports are accessible. **/
	public static final String REPORT_URL = "reports.url";
}
