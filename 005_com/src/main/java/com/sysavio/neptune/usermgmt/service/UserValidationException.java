package com.sysavio.neptune.usermgmt.service;

/**
 * Thrown by an {@link IUserValidityService} that vetoes a user change.
 */
public class UserValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserValidationException(String message) {
		super(message);
	}

	public UserValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
