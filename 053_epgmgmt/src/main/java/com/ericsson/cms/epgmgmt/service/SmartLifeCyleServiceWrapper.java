/*
 * Adapts a Spring SmartLifecycle to the LifeCycle interface, so it can be started and stopped
 * alongside the other services.
 */
package com.ericsson.cms.epgmgmt.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.SmartLifecycle;

public class SmartLifeCyleServiceWrapper implements LifeCycle {

	private static Logger logger = LoggerFactory.getLogger(SmartLifeCyleServiceWrapper.class);

	private SmartLifecycle service;
	private String serviceName;

	public void setService(SmartLifecycle service) {
		this.service = service;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public void start() throws Exception {
		logServiceInfo("Starting  " + this.serviceName + "...");
		service.start();
		logServiceInfo("The " + this.serviceName + " is started ");

	}

	/**
	 * Start messages are logged only when a service name has been set; stop never logs.
	 */
	private void logServiceInfo(String msg) {
		if (this.serviceName != null) {
			logger.info(msg);
		}
	}

	@Override
	public void stop() throws Exception {
		service.stop();
	}

}
