/*
 * Authenticates against Active Directory as the external key when it is non-empty, otherwise as
 * the user name, and appends the default domain when the logon has none.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import java.util.Properties;

import javax.security.auth.login.LoginException;

public class ActiveDirectoryUserAuthenticationService extends AbstractActiveDirectoryUserAuthenticationService {

	public ActiveDirectoryUserAuthenticationService(Properties properties) {
		super(properties);
	}

	@Override
	public void authenticateUser(String userName, String password, String externalKey) throws LoginException {
		String logon = userName;
		if (externalKey != null && !externalKey.isEmpty()) {
			logon = externalKey;
		}
		if(!containsDomain(logon)){
			logon=logon + "@" + getDefaultDomain();
		}

		authenticateAD(logon, password);
	}

}
