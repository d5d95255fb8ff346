package com.sysavio.workflow.core.service;

/**
 * A service of the workflow server, registered by name in the {@link ServiceRegistry}.
 */
public interface Service {

	String getServiceName();

	void start();

	void stop();
}
