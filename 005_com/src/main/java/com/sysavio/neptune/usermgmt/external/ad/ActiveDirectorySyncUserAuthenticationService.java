/*
 * Authenticates the user against Active Directory, then asks a remote user service through
 * UserRequestSender to sync the same user. The AD bind runs first, so a failed bind stops before
 * any sync request is sent. A non-200 reply or any sync error becomes a LoginException, and the
 * connection is disconnected in every case.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import java.net.HttpURLConnection;
import java.util.Properties;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class ActiveDirectorySyncUserAuthenticationService extends AbstractActiveDirectoryUserAuthenticationService {

	private static Logger logger = Logger.getLogger(ActiveDirectorySyncUserAuthenticationService.class);

    private UserRequestSender userRequestSender;
	
	public ActiveDirectorySyncUserAuthenticationService(Properties properties) {
		super(properties);
	}

	@Override
	public void authenticateUser(String userName, String password, String externalKey) throws LoginException {

		// When containsDomain finds no domain, the default domain is appended, so "jdoe" becomes
		// "jdoe@" plus getDefaultDomain(); externalKey is ignored here.
		authenticateAD(containsDomain(userName) ? userName : userName + "@" + getDefaultDomain(), password);
		
		HttpURLConnection conn = null;
		
		try {
		    conn = getUserRequestSender().sendSyncRequest(userName, password);
			
			if (conn.getResponseCode() != 200) {
				logger.warn("fail to sync user, response code[" + conn.getResponseCode());
				throw new LoginException("error when getting user information");
			}
		} catch (LoginException e) {
			throw e;
		} catch (Exception e) {
			logger.error("error when getting user information", e);
			throw new LoginException("error when getting user information, " + e.getLocalizedMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
	}

    public UserRequestSender getUserRequestSender() {
        // Built lazily on first use unless one was injected through setUserRequestSender.
        if (userRequestSender == null) {
            userRequestSender = new UserRequestSender();
        }
        return userRequestSender;
    }

    public void setUserRequestSender(UserRequestSender userRequestSender) {
        this.userRequestSender = userRequestSender;
    }

	
}
