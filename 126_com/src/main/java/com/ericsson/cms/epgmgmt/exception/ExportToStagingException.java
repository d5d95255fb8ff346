/*
 * Unchecked exception for failures in the export-to-staging step, with a message and optionally
 * the underlying cause.
 */
package com.ericsson.cms.epgmgmt.exception;

public class ExportToStagingException extends RuntimeException {

	private static final long serialVersionUID = -1233262424768691154L;

	public ExportToStagingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ExportToStagingException(String message) {
		super(message);
	}
	
}
