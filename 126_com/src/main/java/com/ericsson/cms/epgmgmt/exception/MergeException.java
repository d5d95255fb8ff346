/*
 * Unchecked exception for merge failures, built from a message alone or from a message and its
 * cause.
 */
package com.ericsson.cms.epgmgmt.exception;

public class MergeException extends RuntimeException {

	private static final long serialVersionUID = 4429344479004437703L;

	public MergeException(String message, Throwable cause) {
		super(message, cause);
	}

	public MergeException(String message) {
		super(message);
	}

}
