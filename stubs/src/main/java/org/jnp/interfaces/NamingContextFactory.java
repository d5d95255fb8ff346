// Stand-in for JBoss's JNP naming client (jnp-client, not on Maven Central): look-ups at java.naming.provider.url go to the host's RemoteNaming.
package org.jnp.interfaces;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import stubs.jboss.RemoteNaming;

/** A context whose lookup(name) answers a proxy of the bean bound under name on the host at host[:port] (port 1099). */
public class NamingContextFactory implements InitialContextFactory {

    @Override
    public Context getInitialContext(final Hashtable<?, ?> environment) {
        String url = String.valueOf(environment.get(Context.PROVIDER_URL)).replaceFirst("^jnp://", "");
        final String host = url.contains(":") ? url.substring(0, url.indexOf(':')) : url;
        final int port = url.contains(":") ? Integer.parseInt(url.substring(url.indexOf(':') + 1)) : 1099;
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "lookup":
                        return RemoteNaming.proxy(host, port, String.valueOf(args[0]));
                    case "close":
                        return null;
                    case "getEnvironment":
                        return environment;
                    default:
                        throw new OperationNotSupportedException(method.getName());
                    }
                });
    }
}
