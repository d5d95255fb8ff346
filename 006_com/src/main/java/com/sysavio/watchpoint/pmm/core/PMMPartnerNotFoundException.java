/*
 * Checked subtype of PMMException, catchable alone or with it; its constructors pass message and
 * cause to the parent unchanged.
 */
package com.sysavio.watchpoint.pmm.core;

public class PMMPartnerNotFoundException extends PMMException {

	private static final long serialVersionUID = 1L;

	public PMMPartnerNotFoundException(String message) {
		super(message);
	}

	public PMMPartnerNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public PMMPartnerNotFoundException(Throwable cause) {
		super(cause);
	}
}
