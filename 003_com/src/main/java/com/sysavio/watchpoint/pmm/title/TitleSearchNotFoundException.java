/*
 * Exception for a title search that found nothing, extending PMMRuntimeException; each constructor
 * passes message, cause or both unchanged.
 */
package com.sysavio.watchpoint.pmm.title;

public class TitleSearchNotFoundException extends com.sysavio.watchpoint.pmm.core.PMMRuntimeException {

	private static final long serialVersionUID = 1L;

	public TitleSearchNotFoundException(String message) {
		super(message);
	}

	public TitleSearchNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public TitleSearchNotFoundException(Throwable cause) {
		super(cause);
	}
}
