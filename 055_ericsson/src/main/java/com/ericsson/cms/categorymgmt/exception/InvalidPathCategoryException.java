package com.ericsson.cms.categorymgmt.exception;

/**
 * A category path that is not well formed.
 */
public class InvalidPathCategoryException extends CategoryManagerException {

	private static final long serialVersionUID = 1L;

	public InvalidPathCategoryException(String message) {
		super(message);
	}
}
