package com.sysavio.workflow.sanmanager.boot;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;
import com.sysavio.workflow.sanmanager.SANManagement;
import com.sysavio.workflow.sanmanager.internal.SANManager;
import com.sysavio.workflow.util.ApplicationProperties;
import com.sysavio.workflow.util.ApplicationPropertyKeys;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Activator {

	/**
	 * The display name of the File Subsystem to which the SAN Manager is to send
	 * control messages.
	 */
	private static final String TARGET_DESTINATION_NAME = "File Subsystem";
	
	/**
	 * The name of the ApplicationProperties property that contains the URL of
	 * the Web Service, provided by the File Subsystem, which is used to get
	 * gather the latest control messages for the SAN drive pool.
	 */
	private static final String DRIVE_SERVICE_URL_PROPERTY = "SANManager.ServiceURL";
	
	/**
	 * The default frequency, in seconds, at which SAN drive data (e.g. free
	 * space available) should be updated from the File Subsystem resource.
	 */
	private static final long DEFAULT_SAN_DRIVE_UPDATE_FREQUENCY = 300L;
	
	/**
	 * Creates, registers and starts the SAN Manager service.
	 */
	public void start() {

		// This throws a RuntimeException when the URL is missing or malformed, so nothing is
		// registered or started in that case.
		String url = getFileSubsystemServiceURL();		
		IDestination destination = createDestination(url);
		long frequency = getDriveUpdateFrequency();
		SANManagement sanmanager = new SANManager(HibernateUtil.getSessionFactory(), destination, frequency);
		// Registration happens before start, so the service can be looked up while it is starting.
		ServiceRegistry.getDefault().register(sanmanager.getServiceName(), sanmanager);
		sanmanager.start();
	}

	/**
	 * Unregisters and stops the SAN Manager service, if it is registered.
	 */
	public void stop() {

		ServiceRegistry registry = ServiceRegistry.getDefault();
		// The service is looked up by type here, while start registers it under getServiceName().
		SANManagement sanmanager = registry.lookup(SANManagement.class);
		if ( sanmanager != null ) {
			// Unregistering happens before stop, so no new lookups find a service that is shutting
			// down.
			registry.unregister(sanmanager);
			sanmanager.stop();
		}
	}
	
	/**
	 * Returns the frequency at which the SAN Manager should update drive data
	 * from the File Subsystem resource.
	 * 
	 * This method attempts to get the value of the <code>SANManager.DriveUpdateFrequency</code>
	 * property from the ApplicationProperties.  If the property cannot be found
	 * then the value DEFAULT_SAN_DRIVE_UPDATE_FREQUENCY is used instead.  If there is
	 * an error parsing the value then DEFAULT_SAN_DRIVE_UPDATE_FREQUENCY is used.
	 * 
	 * @return	the frequency at which the SAN Manager should refresh drive data
	 * 			(expressed in seconds).
	 */
	private long getDriveUpdateFrequency() {
		
		long frequency = DEFAULT_SAN_DRIVE_UPDATE_FREQUENCY;
		
		try {
			ApplicationProperties properties = ApplicationProperties.getInstance();
			String frequencyValue = properties.getProperty(ApplicationPropertyKeys.SAN_UPDATE_FREQUENCY);
			// A missing property gives a null value, which makes parseLong throw, so the default
			// of 300 seconds is used.
			frequency = Long.parseLong(frequencyValue);
		}
		catch (Exception ex) {
			// Any failure, including loading ApplicationProperties, falls back to 300 seconds.
			// Zero or negative values pass through unchanged.
			frequency = DEFAULT_SAN_DRIVE_UPDATE_FREQUENCY;
		}
		return frequency;
	}
	
	/**
	 * Returns the URL at which the File Subsystem resource provides the 
	 * web service to get the latest SAN drive data (for example, how much
	 * free space is available on each drive).  This is needed by the 
	 * SAN Manager class to query for the latest SAN drive data on a 
	 * periodic basis.
	 * 
	 * This method attempts to retrieve the value of the ApplicationProperty
	 * with the property name contained in DRIVE_SERVICE_URL_PROPERTY.  If 
	 * the property cannot be found then the method throws a RuntimeException.
	 * If the value of the property is an invalid URL then the method throws
	 * a RuntimeException.
	 * 
	 * @return	the URL to get current SAN drive data from the File Subsystem.
	 * 
	 * @throws RuntimeException		- if the property cannot be found.
	 * 								- if the property contains an invalid URL.
	 */
	private String getFileSubsystemServiceURL() {
	
		String url = null;
		try {
			ApplicationProperties properties = ApplicationProperties.getInstance();
			url = properties.getProperty(ApplicationPropertyKeys.SAN_SERVICE_URL);
			// Blank or whitespace-only values count as missing.
			if ( url == null || url.trim().length() == 0) {
				String msg = "No webservice URL specified in the application properties for the SAN Configuration.";
				throw new RuntimeException(msg);
			}
			// The URL object is built only to validate the syntax. The original string is what
			// gets returned.
			new URL(url);
			return url;
		}
		catch (MalformedURLException mue) {
			String msg = "The webservice URL specified in the application properties for the SAN Configuration is invalid.";
			throw new RuntimeException(msg, mue);			
		}
		catch (IOException e) {
			// This wraps I/O failures from loading ApplicationProperties.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns an IDestination representing the File Subsystem fs server to which
	 * the SAN Manager wants to send control messages.
	 * 
	 * @param url	- the URL of the web services end-point the SAN Manager should
	 * 				  query for the latest SAN drive data.
	 * 
	 * @return	an IDestination that can be used by the Routing Service to send a 
	 * 			control message.
	 */
	private IDestination createDestination(String url) {
		String connectionType = ResourceConnectionType.URL.getDisplayName();
		// The destination is always of URL type, so an HTTP device is created, named "File
		// Subsystem".
		IDestination destination = (IDestination)DeviceTypeUtil.createDevice(connectionType, url, TARGET_DESTINATION_NAME);
		return destination;
	}
}
