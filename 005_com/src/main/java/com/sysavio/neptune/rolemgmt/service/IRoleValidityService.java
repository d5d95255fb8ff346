package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Role;

/**
 * Service that provides a validate method
 * that allows clients to validate Role 
 * data supplied by the Neptune CMS UI or REST API.
 */
public interface IRoleValidityService {
	
	/**
	 * Validate a Role for attempts to do privilege escalation
	 * @param role The role to validate
	 * @throws RoleValidationException if the Role contains permissions that are illegal for the 
	 * current user context or if any permission is not recognized.
	 */
	void validate(Role role) throws RoleValidationException;

}
