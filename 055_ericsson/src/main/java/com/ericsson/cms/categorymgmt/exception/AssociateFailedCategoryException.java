/*
 * Exception subtype of CategoryManagerException for a failed category association, so handlers of
 * the parent type also catch it.
 */
package com.ericsson.cms.categorymgmt.exception;

public class AssociateFailedCategoryException extends CategoryManagerException {

	private static final long serialVersionUID = 2207351764236467776L;

	public AssociateFailedCategoryException() {
	}

	/**
	 * The message passes up to the parent exception.
	 */
	public AssociateFailedCategoryException(String message) {
		super(message);
	}

}
