/*
 * Authenticates users by first loading their record from the database and then either checking a
 * local password hash or binding to a directory server over LDAP. A required properties file
 * supplies the data source name, the directory URL and a default domain, and init fails if the
 * file is missing or incomplete. Local users have no external key but do have a stored password.
 * Everyone else is checked by a simple bind, under the external key if set and otherwise the user
 * name, with the default domain appended when no domain is present.
 */
package com.sysavio.neptune.sso.auth.ldap;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.sysavio.neptune.sso.auth.AuthenticationException;
import com.sysavio.neptune.sso.auth.IAuthenticationService;
import com.sysavio.neptune.sso.auth.db.AuthenticationDao;
import com.sysavio.neptune.sso.auth.db.DataSourceProvider;
import com.sysavio.neptune.sso.auth.db.UserInfo;
import com.sysavio.neptune.sso.auth.util.NeptuneUtil;

import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.sql.DataSource;

public class ActiveDirectoryAuthenticationService implements IAuthenticationService {

	private static final String CONFIG_FILE_NAME = "ActiveDirectory.properties";
	
	/** JNDI name for default system data source. */
	public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";
	/** Property name for data source name. */
	public static final String PROP_DATASOURCE_NAME = "datasource.name";
	/** Property name for AD URL. */
	public static final String PROP_AD_URL = "ad.url";
	/** Property name for AD default domain. */
	public static final String PROP_AD_DEFAULT_DOMAIN = "ad.defaultDomain";
	
	private String dataSourceName = DEFAULT_DATASOURCE_JNDI_NAME;
	private AuthenticationDao dao;
	private String adUrl;
	private String defaultDomain;

	@PostConstruct
	public void init() {
        readConfiguration();		
		DataSource ds = DataSourceProvider.getDataSource(dataSourceName);
		dao = new AuthenticationDao(ds);		
	}
	
	@Override
	public void authenticate(String userName, String password) throws AuthenticationException {
		if ((userName == null) || userName.isEmpty()) {
			throw new AuthenticationException("User name is blank.");
		}
		
		// Rejecting an empty password here also protects the directory path, since LDAP servers
		// may treat a simple bind with an empty password as an unauthenticated bind that succeeds.
		if ((password == null) || password.isEmpty()) {
			throw new AuthenticationException("Password is blank.");
		}
		
		UserInfo user = null;
		try {
			user = dao.findUser(userName);
		} catch (Exception ex) {
			throw new AuthenticationException("Internal server error.", ex);
		}
		
		if (user == null) {
			throw new AuthenticationException("Invalid user name.");
		}
		
		if (!user.isActive) {
			throw new AuthenticationException("User is inactive.");
		}
		
		// A record with neither an external key nor a password counts as external and goes to the
		// directory under its user name.
		boolean isLocal = (user.externalKey == null || user.externalKey.isEmpty())
					&& user.password != null && !user.password.isEmpty();
		
		if (isLocal) {
			// Local user - verify password
			String encPassword = null;
			try {
				encPassword = PasswordUtil.encryptPassword(password);
			} catch (Exception e) {
				throw new AuthenticationException("Invalid password", e);
			}
			if (!(encPassword.equalsIgnoreCase(user.password))) {
				throw new AuthenticationException("Invalid password");
			}
		} else {
			// External user - verify against AD
			String login = userName;
			if (user.externalKey != null && !user.externalKey.isEmpty()) {
				login = user.externalKey;
			}
			
			if (!containsDomain(login)) {
				login = login + "@" + defaultDomain;
			}
			
			authenticateAD(login, password);
		}
	}
	
	private boolean containsDomain(String value) {
		if (value == null) {
			return false;
		}
		
		// Only a separator after the first character counts, so a value starting with a backslash
		// or '@' still gets the default domain appended.
		int idx = value.indexOf('\\');
		if (idx > 0)
			return true;
		
		idx = value.indexOf('@');
		if (idx > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Reads local configuration from properties file. 
	 */
	private void readConfiguration() {
		File configFile = new File(NeptuneUtil.getNeptuneConfigurationDirectory(), CONFIG_FILE_NAME);
		
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(configFile)) {
			properties.load(reader);
		} catch (Exception ex) {
			// There is no fallback here: a missing or unreadable file aborts initialization.
			throw new RuntimeException("Failed to load properties file: " + configFile.getAbsolutePath(), ex);
		}

		dataSourceName = properties.getProperty("datasource.name", DEFAULT_DATASOURCE_JNDI_NAME);
		
		adUrl = properties.getProperty("ad.url");
		if (adUrl == null || adUrl.trim().isEmpty()) {
			throw new RuntimeException("Active Directory URL is not set (" + PROP_AD_URL + ")");
		}
		
		defaultDomain = properties.getProperty("ad.defaultDomain");
		if (defaultDomain == null || defaultDomain.trim().isEmpty()) {
			throw new RuntimeException("Default Active Directory domain is not set (" + PROP_AD_DEFAULT_DOMAIN + ")");
		}
	}
	
	/**
	 * Success is signalled only by InitialDirContext being created without error, and the context
	 * is closed at once because only the bind matters. Rejected credentials map to an invalid user
	 * name or password message, and any other naming or connection error maps to an internal
	 * server error.
	 */
	private void authenticateAD(String logon, String password) throws AuthenticationException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
	    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	    env.put(Context.PROVIDER_URL, adUrl);
	    env.put(Context.SECURITY_AUTHENTICATION, "simple");
	    env.put(Context.SECURITY_PRINCIPAL, logon);
	    env.put(Context.SECURITY_CREDENTIALS, password);
	    DirContext ctx = null;
	    try {
	    	ctx = new InitialDirContext(env);
	    } catch (javax.naming.AuthenticationException ex) {
	    	throw new AuthenticationException("Invalid user name or password.", ex);
	    } catch (Exception ex) {
	    	throw new AuthenticationException("Internal server error.", ex);
	    } finally {
	    	if (ctx != null) {
	    		try {
	    			ctx.close();
	    		} catch (Exception ex) {
	    			
	    		}
	    	}
	    }
	}	
}
