/*
 * Checked subtype of PMMException, so callers can catch it alone or as a PMMException; its
 * constructors only forward message and cause.
 */
package com.sysavio.watchpoint.pmm.core;

public class PMMMultiplePartnersFoundException extends PMMException {

	private static final long serialVersionUID = 1L;

	public PMMMultiplePartnersFoundException(String message) {
		super(message);
	}

	public PMMMultiplePartnersFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public PMMMultiplePartnersFoundException(Throwable cause) {
		super(cause);
	}
}
