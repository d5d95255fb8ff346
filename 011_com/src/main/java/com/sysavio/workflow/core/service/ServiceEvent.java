/*
 * An event announcing a service's life-cycle step, with the service also set as its source.
 */
package com.sysavio.workflow.core.service;

import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * A service reached a life-cycle step.
 */
public class ServiceEvent extends WorkflowEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient like the source, so after serialization only the step survives and getService
	 * returns null.
	 */
	private final transient Service service;

	private final ServiceEvents event;

	public ServiceEvent(Service service, ServiceEvents event) {
		super(service);
		this.service = service;
		this.event = event;
	}

	public Service getService() {
		return service;
	}

	public ServiceEvents getEvent() {
		return event;
	}
}
