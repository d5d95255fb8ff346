package com.ericsson.cms.categorymgmt.exception;

/**
 * A category manager operation was refused or failed; the message says why. Checked: the beans
 * wrap unexpected runtime failures in it, while its kinds (duplicate, invalid path) pass through.
 */
public class CategoryManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public CategoryManagerException() {
	}

	public CategoryManagerException(String message) {
		super(message);
	}

	public CategoryManagerException(Throwable cause) {
		super(cause);
	}

	public CategoryManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
