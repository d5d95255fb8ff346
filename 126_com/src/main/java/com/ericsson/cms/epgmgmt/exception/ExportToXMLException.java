/*
 * Unchecked exception for failures while exporting to XML, with a message and an optional wrapped
 * cause.
 */
package com.ericsson.cms.epgmgmt.exception;

public class ExportToXMLException extends RuntimeException {
	
	private static final long serialVersionUID = 6859059342146277569L;

	public ExportToXMLException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ExportToXMLException(String message) {
		super(message);
	}

}
