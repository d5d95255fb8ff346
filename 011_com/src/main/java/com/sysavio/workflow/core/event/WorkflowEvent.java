package com.sysavio.workflow.core.event;

import java.io.Serializable;

/**
 * An event passed between the parts of the workflow server through the mediator.
 */
public class WorkflowEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient Object source;

	public WorkflowEvent() {
		this(null);
	}

	public WorkflowEvent(Object source) {
		this.source = source;
	}

	/**
	 * @return the object that sent the event, or null
	 */
	public Object getSource() {
		return source;
	}
}
