package com.sysavio.neptune.usermgmt.external;

import java.util.Map;

import javax.security.auth.login.LoginException;

/**
 * The User Authentication Service is responsible for
 * accessing the external user database and checking
 * with the user details.
 */
public interface IUserAuthenticationService {
	/**
	 * @return configured attributes as a map of String key/value pairs.
	 */
	public Map<String, String> getProperties();
	
	/**
	 * @param attributes the attributes to set for the user directory server
	 * such as the host name and port if needed. This is specified as a map
	 * of String key/value pairs.
	 */
	public void setProperties(Map<String, String> attributes);

	/**
	 * Authenticate a user with the user directory server.
	 * 
	 * @param userName Name of the user to be authenticated.
	 * @param password Password of the user to be authenticated.
	 * @param securityDomain security domain, could be null or <blank> String
	 * @throws LoginException if the user can't login.
	 */
	public void authenticateUser(String userName, String password, String securityDomain) 
			throws LoginException;
}
