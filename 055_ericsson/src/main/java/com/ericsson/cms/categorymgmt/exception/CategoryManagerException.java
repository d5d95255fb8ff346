package com.ericsson.cms.categorymgmt.exception;

/**
 * A category manager operation was refused or failed; the message says why. Unchecked: the
 * screens' services call the beans without handling it, and the beans roll back on it.
 */
public class CategoryManagerException extends RuntimeException {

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
