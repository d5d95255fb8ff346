package com.ericsson.cms.epgmgmt.service;

import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

/**
 * Starts and stops the configured services in the order of the list.
 * 
 * The services are started after this bean is constructed and stopped when
 * this bean is destroyed at the spring context shutdown, so you don't need to
 * call the stop() API.
 * 
 * This class processes the injection dependence of each service before that
 * service starts.
 */
public class StartupServiceOrder {

	private static Logger logger = LoggerFactory
			.getLogger(StartupServiceOrder.class);

	private List<LifeCycle> services = Lists.newArrayList();

	@PostConstruct
	public void start() throws Exception {
		// Services start in list order. A failing start propagates, and the services after it are
		// not started.
		List<LifeCycle> started = Lists.newArrayList();
		try {
			for (LifeCycle service : this.services) {
				// Do the injection before the service start
				// In this way, we can inject the potential mutual dependence
				// of the SmartLifecycle services
				SpringBeanAutowiringSupport.processInjectionBasedOnCurrentContext(service);
				service.start();
				started.add(service);
			}
		} catch (Exception e) {
			for (LifeCycle service : started) {
				try {
					service.stop();
				} catch (Exception stopError) {
					logger.error("Fail to stop the service[" + service + "]", stopError);
				}
			}
			throw e;
		}
	}

	@PreDestroy
	public void stop() {
		// Stops in the same order as start, not reversed. Each failure is logged so the remaining
		// services still stop.
		for (LifeCycle service : services) {
			try {
				service.stop();
			} catch (Exception e) {
				logger.error("Fail to stop the service[" + service + "]", e);
			}
		}
	}

	public void setServices(List<LifeCycle> services) {
		this.services = services;
	}
}
