/*
 * Checks a logon and password by opening an LDAP simple bind against the configured directory URL
 * and closing the context at once; a successful bind is the proof. Settings live in a string map
 * copied from the constructor's Properties and replaceable through setProperties. Subclasses read
 * the URL and default domain from that map and use containsDomain to decide whether a name still
 * needs the default domain. A rejected bind becomes a FailedLoginException; any other failure
 * becomes a general LoginException.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * Base of the Active Directory authentication services: a simple bind to the directory at "ad.url" with
 * the logon (user@domain or DOMAIN\\user) proves the password. Names without a domain get "ad.defaultDomain"
 * (read from ActiveDirectory.properties).
 */
public abstract class AbstractActiveDirectoryUserAuthenticationService implements IUserAuthenticationService {

	private static final Logger logger = Logger.getLogger(AbstractActiveDirectoryUserAuthenticationService.class);

	public static final String PROP_AD_URL = "ad.url";
	public static final String PROP_AD_DEFAULT_DOMAIN = "ad.defaultDomain";

	private Map<String, String> properties = new HashMap<String, String>();

	public AbstractActiveDirectoryUserAuthenticationService(Properties properties) {
		if (properties != null) {
			for (String name : properties.stringPropertyNames()) {
				this.properties.put(name, properties.getProperty(name));
			}
		}
	}

	@Override
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public void setProperties(Map<String, String> attributes) {
		// A null map becomes an empty one, so later lookups of the URL and domain return null
		// instead of throwing; a non-null map is kept as the same instance, not copied.
		this.properties = attributes == null ? new HashMap<String, String>() : attributes;
	}

	protected String getDefaultDomain() {
		return properties.get(PROP_AD_DEFAULT_DOMAIN);
	}

	/**
	 * @return true when the logon names its domain (DOMAIN\\user or user@domain)
	 */
	protected boolean containsDomain(String value) {
		if (value == null) {
			return false;
		}
		return value.indexOf('\\') > 0 || value.indexOf('@') > 0;
	}

	protected void authenticateAD(String logon, String password) throws LoginException {
		String adUrl = properties.get(PROP_AD_URL);
		if (adUrl == null || adUrl.trim().isEmpty()) {
			throw new LoginException("Active Directory URL is not set (" + PROP_AD_URL + ")");
		}
		// An empty password is refused before any bind, since an LDAP simple bind with an empty
		// password can be treated as an unauthenticated bind and succeed.
		if (password == null || password.isEmpty()) {
			throw new FailedLoginException("Invalid user name or password.");
		}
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
			throw new FailedLoginException("Invalid user name or password.");
		} catch (Exception ex) {
			logger.error("Cannot reach Active Directory at " + adUrl, ex);
			throw new LoginException("Internal server error: " + ex.getMessage());
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ex) {
					// ignore
				}
			}
		}
	}
}
