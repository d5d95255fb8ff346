package com.ericsson.cms.epgmgmt.authorization;

import java.security.Principal;

import javax.servlet.ServletRequest;

/**
 * 
 * It hides the detail of different web server implementation. Clients use this
 * interface to retrieve principal object.
 * 
 */
public interface IPrincipalRetriever {

	/**
	 * return the key of this retriever.
	 *
	 * @return the class name of the request type this retriever handles
	 */
	String getTypename();

	/**
	 * return the principal.
	 *
	 * @param request the servlet request object
	 * @return Principal
	 * @throws Exception the exception
	 */
	Principal getPrincipal(ServletRequest request) throws Exception;
}
