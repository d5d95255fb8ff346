package com.ericsson.cms.devices.webservices;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Only logs startup; shutdown does nothing.
 */
public class LifeCycleListener implements ServletContextListener {
	private static Logger logger = Logger.getLogger(LifeCycleListener.class);
	public void contextDestroyed(ServletContextEvent arg0) {
	}

	public void contextInitialized(ServletContextEvent arg0) {
		logger.info("Device Webservices Initialized");
	}
}
