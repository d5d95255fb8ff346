/*
 * Base unchecked exception that the title exceptions extend; only the three-argument constructor
 * sets an error code, which is otherwise null.
 */
package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Unchecked PMM failure, with an optional error code and the parameters of its message.
 */
public class PMMRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * Starts empty and this class never fills it; callers add message parameters through the live
	 * list that getParameters returns.
	 */
	private final List<String> parameters = new ArrayList<String>();

	public PMMRuntimeException(String message) {
		super(message);
	}

	public PMMRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public PMMRuntimeException(Throwable cause) {
		super(cause);
	}

	public PMMRuntimeException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public List<String> getParameters() {
		return parameters;
	}
}
