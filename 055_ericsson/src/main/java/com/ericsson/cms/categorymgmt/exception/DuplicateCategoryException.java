package com.ericsson.cms.categorymgmt.exception;

/**
 * A category with that path already exists.
 */
public class DuplicateCategoryException extends CategoryManagerException {

	private static final long serialVersionUID = 1L;

	public DuplicateCategoryException() {
	}

	public DuplicateCategoryException(String message) {
		super(message);
	}
}
