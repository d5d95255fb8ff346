package com.sysavio.workflow.util;

/**
 * The workflow server could not initialise a part it cannot run without; thrown to stop the
 * start.
 */
public class InitializationError extends Error {

	private static final long serialVersionUID = 1L;

	public InitializationError(String message, Throwable cause) {
		super(message, cause);
	}
}
