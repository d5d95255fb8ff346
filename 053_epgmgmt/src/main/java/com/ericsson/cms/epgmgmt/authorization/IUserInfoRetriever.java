package com.ericsson.cms.epgmgmt.authorization;

import java.security.Principal;

/**
 * 
 * It hides the detail of different web server implementation. Clients use this
 * interface to retrieve user role object.
 * 
 */
public interface IUserInfoRetriever {
	/**
	 * return the key of this retriever.
	 *
	 * @return the class name of the principal type this retriever handles
	 */
	String getTypename();

	/**
	 * return the user roles.
	 *
	 * @param principle the principal
	 * @return String
	 * @throws Exception the exception
	 */
	String getRoles(Principal principle) throws Exception;
}
