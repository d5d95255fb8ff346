package com.sysavio.workflow.auth;

import com.sysavio.workflow.core.service.Service;

import java.util.Set;

/**
 * Holds the workflow modules and permissions read from the authorization files.
 */
public interface ICredentialsManager extends Service
{
	Set<Module> getModules();

	/**
	 * @return whether the module of this name declares the permission
	 */
	boolean hasPermission( String moduleName, String permissionName );
}
