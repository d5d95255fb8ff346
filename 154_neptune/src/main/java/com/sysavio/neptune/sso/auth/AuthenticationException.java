package com.sysavio.neptune.sso.auth;

/**
 * Thrown by an {@link IAuthenticationService} when the given credentials do not authenticate a user.
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
