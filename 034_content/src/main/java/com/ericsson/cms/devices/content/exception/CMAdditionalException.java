/*
 * An unchecked exception that carries a message and optionally a cause, thrown by the content
 * dispatchers to report invalid input.
 */
package com.ericsson.cms.devices.content.exception;

public class CMAdditionalException extends RuntimeException{

	private static final long serialVersionUID = -6705358935942595519L;

	public CMAdditionalException(String message) {
		super(message);
	}

	public CMAdditionalException(String message, Exception e) {
		super(message, e);
	}
}
