package com.ericsson.cms.epgmgmt.authorization;

/**
 * 
 * This interface provides the common functions for the Authorization service
 */
public interface IAuthorizationService {
 
    /**
     * Get the username who logged in.
     * 
     * @return null for anonymous requests
     */
    String getUsername();
}
