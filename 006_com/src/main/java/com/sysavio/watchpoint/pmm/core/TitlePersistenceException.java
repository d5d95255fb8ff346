/*
 * Unchecked exception for title storage failures; the two constructors that take an error code
 * make it available through getErrorCode, and the others leave it null. The code-and-message form
 * passes a null cause.
 */
package com.sysavio.watchpoint.pmm.core;

/**
 * A title could not be read, saved, rolled back or deleted.
 */
public class TitlePersistenceException extends PMMRuntimeException {

	private static final long serialVersionUID = 1L;

	public TitlePersistenceException(String message) {
		super(message);
	}

	public TitlePersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	public TitlePersistenceException(String errorCode, String message) {
		super(errorCode, message, null);
	}

	public TitlePersistenceException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
