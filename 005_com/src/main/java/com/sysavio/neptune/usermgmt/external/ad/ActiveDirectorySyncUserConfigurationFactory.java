/*
 * Active Directory factory variant that builds the syncing authentication service from the same
 * loaded properties and always allows external roles and internal user creation.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;

public class ActiveDirectorySyncUserConfigurationFactory extends ActiveDirectoryUserConfigurationFactory {

	@Override
	public IUserAuthenticationService createUserAuthenticationService() {
		return new ActiveDirectorySyncUserAuthenticationService(getProperties());
	}
	
	@Override
	public boolean isLDAPHybridWithExternalRoles() {
	    return true;
    }
	
	@Override
    public boolean allowCreateInternalUser() {
		return true;
    }
}
