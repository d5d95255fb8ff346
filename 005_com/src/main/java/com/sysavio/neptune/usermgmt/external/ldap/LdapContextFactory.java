package com.sysavio.neptune.usermgmt.external.ldap;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapContextFactory {

    protected final Hashtable<String, String> environment = new Hashtable<String, String>();

    protected final Control[] connectionControls;
    
    private static final String DEFAULT_CONTEXT_FACTORY_CLASS = "com.sun.jndi.ldap.LdapCtxFactory";

    protected LdapContextFactory(Map<String, String> defaultEnvironment, Control[] connectionControls) {
        
        // Set first so a caller-supplied INITIAL_CONTEXT_FACTORY entry overrides it.
        this.environment.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CONTEXT_FACTORY_CLASS);

        // Null keys or values are skipped because Hashtable rejects nulls.
        for (String key : defaultEnvironment.keySet()) {
            final String value = defaultEnvironment.get(key);
            if (key != null && value != null) {
                this.environment.put(key, value);
            }
        }

        // May be null; both newInstance variants pass through whatever they receive.
        this.connectionControls = connectionControls;
    }

    public static LdapContextFactory newInstance(Map<String, String> defaultEnvironment) {
        return new LdapContextFactory(defaultEnvironment, null);
    }

    public static LdapContextFactory newInstance(Map<String, String> defaultEnvironment, Control[] connectionControls) {
        return new LdapContextFactory(defaultEnvironment, connectionControls);
    }

    /**
     * <p>
     * Returns a new <code>LdapContext</code> instance using the authentication information provided by the default environment.
     * </p>
     *
     * @return A new <code>LdapContext</code>.
     * @throws NamingException
     */
    public LdapContext newLdapContext() throws NamingException {
        // Works on a copy, so the context cannot alter the shared default environment.
        return new InitialLdapContext(getEnvironment(), this.connectionControls);
    }

    // ------------------------------------------------------------------------
    // EXTENSION HOOKS SUPPORTING OVERRIDE
    // ------------------------------------------------------------------------

    /**
     * <p>
     * Returns a new <code>LdapContext</code> instance using the given authentication information. Supported properties include, but are not limited to, <code>Context.SECURITY_PRINCIPAL</code> and
     * <code>Context.SECURITY_CREDENTIALS</code>. This method thread-safe and should not modify the behavior of this factory.
     * </p>
     *
     * @param overrideEnvironment the target context's custom security information.
     * @return A new <code>LdapContext</code>.
     * @throws NamingException
     */
    public LdapContext newLdapContext(final Map<String, String> overrideEnvironment) throws NamingException {
        final Hashtable<String, String> contextEnvironment = getEnvironment();

        // A null or empty override value removes that key from the copy, e.g. an empty
        // SECURITY_CREDENTIALS drops the default credentials.
        for (String key : overrideEnvironment.keySet()) {
            if (key != null) {
                final String value = overrideEnvironment.get(key);
                if (value != null && !value.isEmpty()) {
                    contextEnvironment.put(key, value);
                } else {
                    contextEnvironment.remove(key);
                }
            }
        }

        // A principal whose supplied credentials are empty must not fall back to an unauthenticated bind.
        if (overrideEnvironment.containsKey(Context.SECURITY_CREDENTIALS)
                && contextEnvironment.containsKey(Context.SECURITY_PRINCIPAL)
                && !contextEnvironment.containsKey(Context.SECURITY_CREDENTIALS)) {
            throw new AuthenticationException("Empty credentials are not permitted for a principal");
        }

        // Unlike newLdapContext(), connection controls are not applied to override contexts.
        return new InitialLdapContext(contextEnvironment, null);
    }

    /**
     * <p>
     * Returns a new <code>Hashtable</code> instance copied from the default environment.
     * </p>
     *
     * @return A new, non-null <code>Hashtable</code> instance.
     */
    private Hashtable<String, String> getEnvironment() {
        // A fresh copy per call keeps the stored defaults unchanged by any per-context edits.
        return new Hashtable<String, String>(this.environment);
    }
}
