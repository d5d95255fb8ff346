/*
 * Stand-in for the JBoss application server (JBoss AS 5): its JNDI naming service.
 * One flat, in-memory name space shared by the whole JVM. JBoss spelled the same entry in several
 * ways ("java:/TransactionManager", "java:TransactionManager", "cms/X/local", "/cms/X/local",
 * "java:global/cms/X/local"), so names are compared without those prefixes.
 */
package stubs.jboss;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class HostNaming implements InitialContextFactory {

    private static final Map<String, Object> NAMES = new ConcurrentHashMap<String, Object>();

    /** Makes every new InitialContext of this JVM use this name space. */
    public static void install() {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, HostNaming.class.getName());
    }

    public static String key(String name) {
        String n = name.trim();
        for (String prefix : new String[] { "java:global/", "java:comp/env/", "java:/", "java:" }) {
            if (n.startsWith(prefix)) {
                n = n.substring(prefix.length());
                break;
            }
        }
        while (n.startsWith("/")) {
            n = n.substring(1);
        }
        return n;
    }

    public static void bind(String name, Object value) {
        NAMES.put(key(name), value);
    }

    public static void unbind(String name) {
        NAMES.remove(key(name));
    }

    public static Object get(String name) {
        return NAMES.get(key(name));
    }

    public static Map<String, Object> bindings() {
        return Collections.unmodifiableMap(new TreeMap<String, Object>(NAMES));
    }

    public static void clear() {
        NAMES.clear();
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return new FlatContext(environment);
    }

    private static final class FlatContext implements Context {
        private final Hashtable<Object, Object> env = new Hashtable<Object, Object>();

        FlatContext(Hashtable<?, ?> environment) {
            if (environment != null) {
                env.putAll(environment);
            }
        }

        public Object lookup(String name) throws NamingException {
            if (key(name).isEmpty()) {
                return this;
            }
            Object value = NAMES.get(key(name));
            if (value == null) {
                throw new NameNotFoundException(name + " not bound");
            }
            return value;
        }

        public void bind(String name, Object obj) throws NamingException {
            if (NAMES.putIfAbsent(key(name), obj) != null) {
                throw new NameAlreadyBoundException(name);
            }
        }

        public void rebind(String name, Object obj) {
            HostNaming.bind(name, obj);
        }

        public void unbind(String name) {
            HostNaming.unbind(name);
        }

        public void rename(String oldName, String newName) throws NamingException {
            Object value = lookup(oldName);
            bind(newName, value);
            unbind(oldName);
        }

        public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
            throw new OperationNotSupportedException("list");
        }

        public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
            throw new OperationNotSupportedException("listBindings");
        }

        public void destroySubcontext(String name) {
        }

        public Context createSubcontext(String name) {
            return this;
        }

        public Object lookupLink(String name) throws NamingException {
            return lookup(name);
        }

        public NameParser getNameParser(String name) {
            return new NameParser() {
                public Name parse(String n) throws NamingException {
                    return new CompositeName(n);
                }
            };
        }

        public String composeName(String name, String prefix) {
            return prefix.isEmpty() ? name : prefix + "/" + name;
        }

        public Object lookup(Name name) throws NamingException { return lookup(name.toString()); }
        public void bind(Name name, Object obj) throws NamingException { bind(name.toString(), obj); }
        public void rebind(Name name, Object obj) { rebind(name.toString(), obj); }
        public void unbind(Name name) { unbind(name.toString()); }
        public void rename(Name o, Name n) throws NamingException { rename(o.toString(), n.toString()); }
        public NamingEnumeration<NameClassPair> list(Name name) throws NamingException { return list(name.toString()); }
        public NamingEnumeration<Binding> listBindings(Name name) throws NamingException { return listBindings(name.toString()); }
        public void destroySubcontext(Name name) { }
        public Context createSubcontext(Name name) { return this; }
        public Object lookupLink(Name name) throws NamingException { return lookup(name); }
        public NameParser getNameParser(Name name) { return getNameParser(name.toString()); }
        public Name composeName(Name name, Name prefix) throws NamingException {
            return new CompositeName(composeName(name.toString(), prefix.toString()));
        }
        public Object addToEnvironment(String p, Object v) { return env.put(p, v); }
        public Object removeFromEnvironment(String p) { return env.remove(p); }
        public Hashtable<?, ?> getEnvironment() { return env; }
        public void close() { }
        public String getNameInNamespace() { return ""; }
    }
}
