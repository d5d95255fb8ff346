/*
 * Unchecked exception for ingest failures, built from a message alone or from a message and its
 * cause.
 */
package com.ericsson.cms.epgmgmt.exception;

public class IngestException extends RuntimeException {

	private static final long serialVersionUID = 5809429785665344476L;
	
	public IngestException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public IngestException(String message) {
		super(message);
	}
	
}
