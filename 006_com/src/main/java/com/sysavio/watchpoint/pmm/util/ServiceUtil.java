package com.sysavio.watchpoint.pmm.util;

import com.ericsson.cms.neptune.cluster.service.IService;
import org.apache.log4j.Logger;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Registers PMM services in the service registry and starts them; stops and removes them.
 */
public final class ServiceUtil {

	private static final Logger logger = Logger.getLogger(ServiceUtil.class);

	private ServiceUtil() {
	}

	/**
	 * Registers the service under its name, then starts it (so it can be found while starting).
	 */
	public static void addService(Service service) {
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
		service.start();
		logger.debug("Added service " + service.getServiceName());
	}

	/**
	 * A cluster service (distributed topic, scheduler) is registered and started the same way.
	 */
	public static void addService(IService service) {
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
		service.start();
		logger.debug("Added service " + service.getServiceName());
	}

	/**
	 * Stops and removes the first registered service of the type; nothing if there is none.
	 */
	public static void removeService(Class<?> serviceClass) {
		Object service = ServiceRegistry.getDefault().lookup(serviceClass);
		remove(service);
	}

	/**
	 * Stops and removes the service registered under the name; nothing if there is none.
	 */
	public static void removeService(String serviceName) {
		remove(ServiceRegistry.getDefault().lookupObject(serviceName));
	}

	private static void remove(Object service) {
		if (service == null) {
			return;
		}
		try {
			if (service instanceof Service) {
				((Service) service).stop();
			} else if (service instanceof IService) {
				((IService) service).stop();
			}
		} catch (RuntimeException e) {
			logger.error("Failed to stop service " + service, e);
		}
		ServiceRegistry.getDefault().unregister(service);
	}
}
