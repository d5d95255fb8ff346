package com.ericsson.ps.workflow.adaptor.command;

/**
 * This is the base exception class for {@link AbstractPSAdaptor}. All
 * exceptions thrown by inherited class will be this exception and underlined
 * any other runtime exceptions.
 * 
 */
public class PSAdaptorException extends Exception {
	/**
	 * Checked exception for command failures. The executor catches it and reports it as a NACK
	 * with the message in "error-message".
	 */
	private static final long serialVersionUID = 8994036958840645774L;

	public PSAdaptorException(String errorMessage) {
		super(errorMessage);
	}

	public PSAdaptorException(Throwable cause) {
		super(cause);
	}

	public PSAdaptorException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

}
