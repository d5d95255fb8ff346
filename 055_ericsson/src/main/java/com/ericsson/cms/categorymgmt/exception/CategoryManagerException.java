package com.ericsson.cms.categorymgmt.exception;

/**
 * A category manager operation was refused or failed; the message says why.
 */
public class CategoryManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public CategoryManagerException() {
	}

	public CategoryManagerException(String message) {
		super(message);
	}

	public CategoryManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
