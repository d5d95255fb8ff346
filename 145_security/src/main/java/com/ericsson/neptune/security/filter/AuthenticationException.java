package com.ericsson.neptune.security.filter;

/**
 * Thrown by a security filter when a request's credentials are missing or invalid;
 * {@link BaseSecurityFilter} answers it with 401 Unauthorized.
 */
public class AuthenticationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
