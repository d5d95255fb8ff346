/*
 * Checked exception for a failed delivery; each of the three constructors only passes its message
 * and cause to Exception.
 */
package com.sysavio.workflow.adaptor;

/**
 * An adaptor could not deliver a request.
 */
public class AdaptorException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdaptorException(String message) {
		super(message);
	}

	public AdaptorException(String message, Throwable cause) {
		super(message, cause);
	}

	public AdaptorException(Throwable cause) {
		super(cause);
	}
}
