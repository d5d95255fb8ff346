/*
 * Checked exception for content class failures. ContentClassJaxbService wraps JAXB and schema
 * errors in it with their cause, and throws it alone for a wrong root type.
 */
package com.sysavio.content.contentclass.service;

public class ContentClassPersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContentClassPersistenceException(String message) {
		super(message);
	}

	public ContentClassPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ContentClassPersistenceException(Throwable cause) {
		super(cause);
	}
}
