/*
 * Checked exception for a failed work order creation, holding a message, a cause or both.
 */
package com.sysavio.watchpoint.pmm.util;

public class WorkflowCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkflowCreationException(String message) {
		super(message);
	}

	public WorkflowCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkflowCreationException(Throwable cause) {
		super(cause);
	}
}
