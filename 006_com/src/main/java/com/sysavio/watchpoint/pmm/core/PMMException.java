/*
 * Base checked exception that the partner exceptions extend; each constructor only forwards to
 * Exception.
 */
package com.sysavio.watchpoint.pmm.core;

/**
 * Checked PMM failure.
 */
public class PMMException extends Exception {

	private static final long serialVersionUID = 1L;

	public PMMException(String message) {
		super(message);
	}

	public PMMException(String message, Throwable cause) {
		super(message, cause);
	}

	public PMMException(Throwable cause) {
		super(cause);
	}
}
