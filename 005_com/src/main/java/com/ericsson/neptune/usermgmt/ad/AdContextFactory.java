/*
 * Builds JNDI LDAP contexts for an Active Directory server from settings held in
 * AdPropertiesCache. createContext() binds with the configured service account through createEnv,
 * which also sets the JNDI connection pool properties. createContext(username, password) binds as
 * the given user and qualifies the name with the default domain. The cache must be set before the
 * container calls init, which rejects a missing or empty configuration at startup.
 */
package com.ericsson.neptune.usermgmt.ad;


import java.util.Hashtable;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang.StringUtils;

/**
 * factory to create the connections to the AD server
 *
 */
public class AdContextFactory {
    public static final String COM_SUN_JNDI_LDAP_CONNECT_POOL_MAXSIZE = "com.sun.jndi.ldap.connect.pool.maxsize";
    public static final String COM_SUN_JNDI_LDAP_CONNECT_POOL_INITSIZE = "com.sun.jndi.ldap.connect.pool.initsize";
    public static final String COM_SUN_JNDI_LDAP_CONNECT_POOL = "com.sun.jndi.ldap.connect.pool";

    private AdPropertiesCache adPropertiesCache;
    /**
     * Written as the pool maximum in createEnv; stays 100 unless setPoolSize is called.
     */
    private int poolSize = 100;

    @PostConstruct
    public void init() {
        Properties properties = adPropertiesCache.getProperties();
        if (properties == null || properties.isEmpty()) {
            throw new IllegalStateException("properties file[/opt/sysavio/cms/conf/neptune/ActiveDirectory.properties] not found or empty.");
        }
    }

    public LdapContext createContext() throws NamingException {
        Hashtable<String, Object> env = createEnv(adPropertiesCache.getProperties());

        return new InitialLdapContext(env, new Control[]{});
    }

    public DirContext createContext(String username, String password) throws NamingException {
        // Empty passwords are refused before binding because, with simple authentication, an LDAP
        // server may accept an empty password as an anonymous bind, and the login would then
        // succeed.
        if (StringUtils.isEmpty(password)) {
            throw new AuthenticationException("password must not be empty");
        }
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        // This per-user environment reads each value through the cache, which may reload the file,
        // and sets no connection pool properties.
        env.put(Context.PROVIDER_URL, adPropertiesCache.get(AdPropertiesReader.PROP_AD_URL));
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, getUserPrincipal(username));
        env.put(Context.SECURITY_CREDENTIALS, password);

        return new InitialDirContext(env);
    }

    private String getUserPrincipal(String userName) {
        if (StringUtils.isNotBlank(userName)) {
            return userName + "@" + adPropertiesCache.get(AdPropertiesReader.PROP_AD_DOMAIN);
        }
        return userName;

    }

    public Hashtable<String, Object> createEnv(Properties properties) {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        // A null properties object yields an empty table rather than an exception.
        if (properties == null) {
            return env;
        }
        env.put(Context.PROVIDER_URL, properties.getProperty(AdPropertiesReader.PROP_AD_URL));
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        // Missing keys concatenate as the text null, e.g. an unset domain gives user1@null.
        env.put(Context.SECURITY_PRINCIPAL, properties.getProperty(AdPropertiesReader.PROP_AD_USERNAME) + "@" + properties.getProperty(AdPropertiesReader.PROP_AD_DOMAIN));
        env.put(Context.SECURITY_CREDENTIALS, properties.getProperty(AdPropertiesReader.PROP_AD_PASSWORD));

        //set connection pool
        env.put(AdContextFactory.COM_SUN_JNDI_LDAP_CONNECT_POOL, "true");
        env.put(AdContextFactory.COM_SUN_JNDI_LDAP_CONNECT_POOL_INITSIZE, "10");
        env.put(AdContextFactory.COM_SUN_JNDI_LDAP_CONNECT_POOL_MAXSIZE, String.valueOf(poolSize));

        return env;
    }

    public void setAdPropertiesCache(AdPropertiesCache adPropertiesCache) {
        this.adPropertiesCache = adPropertiesCache;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }
}
