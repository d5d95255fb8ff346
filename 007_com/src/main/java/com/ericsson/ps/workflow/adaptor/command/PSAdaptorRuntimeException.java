/*
 * An unchecked exception that aborts adaptor setup without needing a throws clause, used when the
 * command factory is missing, the supported UID list is empty, or the property file cannot be
 * loaded.
 */
package com.ericsson.ps.workflow.adaptor.command;

/**
 * This is runtime  exception class for {@link AbstractPSAdaptor}. 
 * 
 */
public class PSAdaptorRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 8994036958840645774L;

	public PSAdaptorRuntimeException(String errorMessage) {
		super(errorMessage);
	}

	public PSAdaptorRuntimeException(Throwable cause) {
		super(cause);
	}

	public PSAdaptorRuntimeException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

}
