package com.sysavio.workflow.adaptor.dispatcher;

/**
 * A message could not be sent to its destination.
 */
public class DispatcherException extends Exception {

	private static final long serialVersionUID = 1L;

	public DispatcherException(String message) {
		super(message);
	}

	public DispatcherException(String message, Throwable cause) {
		super(message, cause);
	}

	public DispatcherException(Throwable cause) {
		super(cause);
	}
}
