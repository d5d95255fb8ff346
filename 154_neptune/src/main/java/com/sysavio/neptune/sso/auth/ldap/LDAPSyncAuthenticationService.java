/*
 * Authenticates users against the database when they are local and otherwise against a directory
 * server, then passes successful directory logins to a user synchronizer. Its DAO, synchronizer
 * and directory context factory are injected through Spring setters, and all three must be set
 * before authenticate is called.
 */
package com.sysavio.neptune.sso.auth.ldap;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.ericsson.neptune.usermgmt.ad.AdContextFactory;
import com.ericsson.neptune.usermgmt.ad.util.ContextUtil;
import com.ericsson.neptune.usermgmt.sync.IUserSynchronizer;
import com.sysavio.neptune.sso.auth.AuthenticationException;
import com.sysavio.neptune.sso.auth.IAuthenticationService;
import com.sysavio.neptune.sso.auth.db.AuthenticationDao;
import com.sysavio.neptune.sso.auth.db.UserInfo;

import javax.naming.directory.DirContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Performs user authentication based on the DB information and, if necessary,
 * on the LDAP server information. Users that are not local are authenticated
 * against the LDAP server and then synced by the user synchronizer.
 * 
 */
public class LDAPSyncAuthenticationService implements IAuthenticationService {

	private static Logger logger = Logger.getLogger(LDAPSyncAuthenticationService.class);
	
	private IUserSynchronizer userSynchronizer;
	private AuthenticationDao authenticationDao;
	private AdContextFactory adContextFactory;
	
	@Override
	public void authenticate(String userName, String password) throws AuthenticationException {
		// isBlank also treats whitespace-only values as blank, which is stricter than the plain
		// isEmpty checks in the other services.
		if (StringUtils.isBlank(userName) || StringUtils.isBlank(password)) {
			throw new AuthenticationException("username or password cannot be null");
		}
		try {
			UserInfo user = authenticationDao.findUser(userName);
			// A user missing from the database is not rejected: it falls through to the directory
			// check and, on success, to syncUser.
			if (user != null) {
				if (!user.isActive) {
					throw new AuthenticationException("User is inactive.");
				}
				if (isUserLocal(user)) {
					String encPassword = PasswordUtil.encryptPassword(password);
					if (!(encPassword.equalsIgnoreCase(user.password))) {
						throw new AuthenticationException("Invalid password");
					}
					return;
				}
			}
			if (!authenticateLDAP(userName, password)) {
				throw new AuthenticationException("Invalid user");
			}
			userSynchronizer.syncUser(userName, password);
		} catch (AuthenticationException e) {
			throw e;
		} catch (Exception e) {
			throw new AuthenticationException("error when getting user information", e);
		}
	}
	
	/**
	 * Any exception while creating the context, whether from wrong credentials or an unreachable
	 * server, is logged and turned into false, so both cases end in an Invalid user rejection.
	 */
	private boolean authenticateLDAP(String username, String password) throws AuthenticationException {
		DirContext ctx = null;
		try {
			ctx = adContextFactory.createContext(username, password);
			return true;
		} catch (Exception e) {
			logger.error("fail to authenticate user[" + username + "] from LDAP server", e);
			return false;
		} finally {
			ContextUtil.closeContextQuietly(ctx);
		}
	}
	
	private boolean isUserLocal(UserInfo user) {
		// Same rule as the directory service: local means no external key and a non-blank stored
		// password.
		return StringUtils.isBlank(user.externalKey) && StringUtils.isNotBlank(user.password);
	}
	
	@Required
	@Autowired
	public void setUserSynchronizer(IUserSynchronizer userSynchronizer) {
		this.userSynchronizer = userSynchronizer;
	}

	@Required
	@Autowired
	public void setAuthenticationDao(AuthenticationDao authenticationDao) {
		this.authenticationDao = authenticationDao;
	}

	@Required
	@Autowired
	public void setAdContextFactory(AdContextFactory adContextFactory) {
		this.adContextFactory = adContextFactory;
	}
}
