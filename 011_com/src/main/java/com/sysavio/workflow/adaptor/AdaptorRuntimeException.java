/*
 * Unchecked, so it can leave methods that declare no exceptions; its constructors only pass
 * message and cause on to RuntimeException.
 */
package com.sysavio.workflow.adaptor;

/**
 * An adaptor was misused or misconfigured.
 */
public class AdaptorRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AdaptorRuntimeException(String message) {
		super(message);
	}

	public AdaptorRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public AdaptorRuntimeException(Throwable cause) {
		super(cause);
	}
}
