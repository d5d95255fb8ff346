package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.core.PMMRuntimeException;

/**
 * A title service request failed; with an optional error code.
 */
public class TitleServiceException extends PMMRuntimeException {

	private static final long serialVersionUID = 1L;

	public TitleServiceException(String errorCode, String message) {
		super(errorCode, message, null);
	}

	public TitleServiceException(String errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
