package com.ericsson.cms.devices.webservices;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;

/**
 * Registers the PMM message service, to which the content trafficking service relays, and logs
 * startup; shutdown does nothing.
 */
public class LifeCycleListener implements ServletContextListener {
	private static Logger logger = Logger.getLogger(LifeCycleListener.class);
	public void contextDestroyed(ServletContextEvent arg0) {
	}

	public void contextInitialized(ServletContextEvent arg0) {
		if (ServiceRegistry.getDefault().lookup(PMMMessageService.class) == null) {
			ServiceUtil.addService(new PMMMessageService());
		}
		logger.info("Device Webservices Initialized");
	}
}
