package com.sysavio.workflow.core.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The registry of the services of the workflow server: services are registered under a name and
 * found by that name or by a class or interface they implement. Registering a name again
 * replaces the earlier service. The registry neither starts nor stops services.
 */
public class ServiceRegistry {

	private static final Logger logger = Logger.getLogger(ServiceRegistry.class);

	private static final ServiceRegistry instance = new ServiceRegistry();

	private final Map<String, Object> services = new LinkedHashMap<String, Object>();

	protected ServiceRegistry() {
	}

	public static ServiceRegistry getDefault() {
		return instance;
	}

	public synchronized void register(String name, Object service) {
		if (name == null || service == null) {
			throw new IllegalArgumentException("A service and its name are required");
		}
		Object old = services.put(name, service);
		if (old != null && old != service) {
			logger.warn("Service " + name + " replaced");
		}
		logger.debug("Registered service " + name);
	}

	/**
	 * @return the service registered under the name, or null
	 */
	public synchronized Service lookup(String name) {
		Object s = services.get(name);
		return s instanceof Service ? (Service) s : null;
	}

	/**
	 * @return the service registered under the name, whatever its type, or null
	 */
	public synchronized Object lookupObject(String name) {
		return services.get(name);
	}

	/**
	 * @return the first registered service that is an instance of the class, or null
	 */
	public synchronized <T> T lookup(Class<T> clazz) {
		for (Object s : services.values()) {
			if (clazz.isInstance(s)) {
				return clazz.cast(s);
			}
		}
		return null;
	}

	/**
	 * @return every registered service that is an instance of the class
	 */
	public synchronized <T> List<T> lookupAll(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (Object s : services.values()) {
			if (clazz.isInstance(s)) {
				list.add(clazz.cast(s));
			}
		}
		return list;
	}

	/**
	 * Removes the service from every name it is registered under.
	 */
	public synchronized void unregister(Object service) {
		services.values().removeIf(s -> s == service);
	}

	public synchronized void unregister(String name) {
		services.remove(name);
	}
}
