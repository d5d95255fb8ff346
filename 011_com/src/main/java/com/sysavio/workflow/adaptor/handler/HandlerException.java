package com.sysavio.workflow.adaptor.handler;

/**
 * A message could not be converted or its reply processed.
 */
public class HandlerException extends Exception {

	private static final long serialVersionUID = 1L;

	public HandlerException(String message) {
		super(message);
	}

	public HandlerException(String message, Throwable cause) {
		super(message, cause);
	}

	public HandlerException(Throwable cause) {
		super(cause);
	}
}
