/*
 * Hands out routing services, building a new Router on each createRoutingService call.
 */
package com.sysavio.workflow.comm.routing;

import com.sysavio.workflow.comm.routing.impl.Router;

/**
 * Creates the routing service.
 */
public class RoutingServiceFactory {

	protected RoutingServiceFactory() {
	}

	public static RoutingServiceFactory newInstance() {
		return new RoutingServiceFactory();
	}

	public IRoutingService createRoutingService() {
		return new Router();
	}
}
