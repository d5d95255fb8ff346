package com.sysavio.workflow.exe;

/**
 * An action of the workflow server failed; it may carry an error code (e.g. "AE-100").
 */
public class ActionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public ActionException(String message) {
		super(message);
		this.errorCode = null;
	}

	public ActionException(String message, Throwable cause) {
		super(message, cause);
		this.errorCode = null;
	}

	public ActionException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
