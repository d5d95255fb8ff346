/*
 * Exception for failed title persistence, extending PMMRuntimeException; each constructor hands
 * message, cause or both to it unchanged.
 */
package com.sysavio.watchpoint.pmm.title;

public class TitlePersistException extends com.sysavio.watchpoint.pmm.core.PMMRuntimeException {

	private static final long serialVersionUID = 1L;

	public TitlePersistException(String message) {
		super(message);
	}

	public TitlePersistException(String message, Throwable cause) {
		super(message, cause);
	}

	public TitlePersistException(Throwable cause) {
		super(cause);
	}
}
