/*
 * Sets up internal user mode, where users are checked against the local database and internal
 * users may be created.
 */
package com.sysavio.neptune.usermgmt.internal;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

public class LocalUserConfigurationFactory extends UserConfigurationFactory {
    @Override
    public UserConfigurationMode getUserConfigurationMode() {
        return UserConfigurationMode.Internal;
    }

    @Override
    public IUserAuthenticationService createUserAuthenticationService() {
        // Each call returns a new service with empty properties, so it falls back to the default
        // JNDI data source name until properties are set.
        return new LocalUserAuthenticationService();
    }

    @Override
    public IExternalUserProvider createExternalUserProvider() {
        // Internal mode has no external user provider.
        return null;
    }

    @Override
    public boolean allowCreateInternalUser() {
        return true;
    }

    @Override
    public boolean isLDAPHybridWithExternalRoles() {
        return false;
    }
}
