/*
 * Unchecked exception that carries an optional message and cause, so methods that throw it need
 * not declare it.
 */
package com.ericsson.cms.me.exception;

public class CacheResultException extends RuntimeException {
	
	private static final long serialVersionUID = 2737526077788287067L;

	public CacheResultException() {
	}

	public CacheResultException(String message, Throwable cause) {
		super(message, cause);
	}

	public CacheResultException(String message) {
		super(message);
	}

	public CacheResultException(Throwable cause) {
		super(cause);
	}

}
