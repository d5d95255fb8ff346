/*
 * Gives tests a JNDI initial context factory. Each context it returns is a dynamic proxy that
 * reads and writes the one static BINDINGS map, so every context, and any test code that touches
 * the map directly, sees the same names. Lookup, bind, rebind, getNameParser and close are
 * handled, and any other Context method throws OperationNotSupportedException.
 */
package com.sysavio.watchpoint.pmm.title;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/** Test JNDI over one map: lookup and bind by name (as text or Name), and a name parser. */
public class PmmTestNaming implements InitialContextFactory {

    /**
     * Shared by every context the factory makes; as a ConcurrentHashMap it throws
     * NullPointerException when bind is given a null value.
     */
    public static final Map<String, Object> BINDINGS = new ConcurrentHashMap<>();

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        // One parser per context, reading names as composite names.
        NameParser parser = CompositeName::new;
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "lookup":
                            // Keys are the name's string form, so a Name argument and its equal
                            // text reach the same entry; a missing name throws
                            // NameNotFoundException instead of returning null.
                            Object value = BINDINGS.get(String.valueOf(args[0]));
                            if (value == null) {
                                throw new NameNotFoundException(String.valueOf(args[0]));
                            }
                            return value;
                        case "bind":
                        case "rebind":
                            // Both bind and rebind overwrite an existing entry; bind does not
                            // refuse a name that is already bound.
                            BINDINGS.put(String.valueOf(args[0]), args[1]);
                            return null;
                        case "getNameParser":
                            return parser;
                        case "close":
                            return null;
                        default:
                            throw new OperationNotSupportedException(method.getName());
                    }
                });
    }
}
