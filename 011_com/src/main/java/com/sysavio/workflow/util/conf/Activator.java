/*
 * Starts the configuration service and registers it, then stops it again later. start creates the
 * service from a class named in a resource bundle, starts it and registers it as Configuration
 * Admin. stop looks it up by that name and stops it if it is found.
 */
package com.sysavio.workflow.util.conf;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ResourceBundle;

public class Activator { 

	private static final String SERVICE_NAME = "Configuration Admin";
	
	public void start() {
		Service service = instantiate();
		// The service is started before it is registered, so a service whose start throws never
		// enters the registry.
		service.start();
		ServiceRegistry.getDefault().register(SERVICE_NAME, service);
	}
	
	public void stop() {
		Service service = ServiceRegistry.getDefault().lookup(SERVICE_NAME);
		if ( service != null )
			service.stop();
	}
	
	/**
	 * Instantiates the configuration service class named in the package's configuration bundle.
	 * 
	 * @return the configuration service
	 */
	private Service instantiate() {
		// The bundle base name is this package plus .configuration; a missing bundle or class key
		// throws MissingResourceException, which is not caught here.
		ResourceBundle bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + ".configuration");
		String className = bundle.getString("class");
		Service service = null;
		try {
			// The named class needs a public no-argument constructor and must implement Service;
			// any failure, including a cast error, is wrapped with the class name.
			service = (Service)getClass().getClassLoader().loadClass(className).newInstance();
		} catch (Throwable t) {
			throw new RuntimeException("Configuration class not loaded: " + className, t);
		}
		return service;
	}
}
