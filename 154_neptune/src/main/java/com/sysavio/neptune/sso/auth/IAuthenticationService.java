package com.sysavio.neptune.sso.auth;

/**
 * Each implementation signals rejection only by throwing.
 */
public interface IAuthenticationService {

	/**
	 * Authenticates a user with given credentials.
	 * @param userName user name. Not blank.
	 * @param password password. Not blank.
	 * @throws AuthenticationException if the credentials are rejected
	 */
	void authenticate(String userName, String password)throws AuthenticationException;
	
}
