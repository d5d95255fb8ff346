// Stand-in for the JBoss AS 5 naming service's remote side (JNP, port 1099): answers remote look-ups of the host's beans.
package stubs.jboss;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;

import javax.naming.NameNotFoundException;

import org.apache.log4j.Logger;

/**
 * A naming listener on 127.0.0.1 (setting cms.naming.port, default 1099, as JBoss's JNP). One request per connection,
 * in Java serialization: {name, null} answers the interface names of the bound object; {name, method, parameter type
 * names, arguments} calls the method on the bound object (its bean proxy) and answers {true, result} or {false, thrown}.
 * The client side is org.jnp.interfaces.NamingContextFactory, whose look-ups answer proxies made by {@link #proxy}.
 */
public final class RemoteNaming implements Runnable {

    private static final Logger LOG = Logger.getLogger(RemoteNaming.class);
    private final ServerSocket server;

    private RemoteNaming(ServerSocket server) {
        this.server = server;
    }

    /** Starts the listener; null (with a warning) when the port is taken. */
    public static RemoteNaming start(int port) {
        try {
            RemoteNaming naming = new RemoteNaming(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
            Thread t = new Thread(naming, "remote-naming");
            t.setDaemon(true);
            t.start();
            LOG.info("Remote naming on 127.0.0.1:" + naming.server.getLocalPort());
            return naming;
        } catch (IOException e) {
            LOG.warn("Remote naming not started on port " + port + ": " + e.getMessage());
            return null;
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            LOG.warn("Closing remote naming: " + e.getMessage());
        }
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread(() -> answer(s), "remote-naming-call").start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    LOG.warn("Remote naming: " + e.getMessage());
                }
            }
        }
    }

    private static void answer(Socket s) {
        try (Socket socket = s;
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
            Object[] request = (Object[]) in.readObject();
            Object[] answer;
            try {
                answer = new Object[] { true, call(request) };
            } catch (InvocationTargetException e) {
                answer = new Object[] { false, e.getCause() };
            } catch (Exception e) {
                answer = new Object[] { false, e };
            }
            try {
                out.writeObject(answer);
            } catch (IOException e) {
                out.reset();
                out.writeObject(new Object[] { false, new RemoteException(String.valueOf(answer[1]) + " (not sent: " + e + ")") });
            }
        } catch (Exception e) {
            LOG.warn("Remote naming call failed: " + e);
        }
    }

    private static Object call(Object[] request) throws Exception {
        String name = (String) request[0];
        Object bound = HostNaming.get(name);
        if (bound == null) {
            throw new NameNotFoundException(name);
        }
        // A look-up here answers only the names of the bound object's interfaces, and the client
        // builds its own proxy from them; in JBoss AS 5 a JNP look-up answers the bound,
        // serialized proxy itself.
        if (request[1] == null) {
            Class<?>[] types = bound.getClass().getInterfaces();
            String[] names = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                names[i] = types[i].getName();
            }
            return names;
        }
        String[] typeNames = (String[]) request[2];
        Class<?>[] types = new Class<?>[typeNames.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = type(typeNames[i]);
        }
        // The bean's method is run through this naming port, on a new connection for each call; in
        // JBoss AS 5 the proxy from port 1099 sends its calls to the separate EJB3 remoting
        // connector (port 3873) instead.
        Method m = bound.getClass().getMethod((String) request[1], types);
        return m.invoke(bound, (Object[]) request[3]);
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        for (Class<?> p : new Class<?>[] { int.class, long.class, boolean.class, double.class, float.class, short.class,
                byte.class, char.class }) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
    }

    /** Client side: sends one request to host:port and answers its result, or throws what the call threw. */
    public static Object send(String host, int port, Object[] request) throws Exception {
        try (Socket socket = new Socket(host, port);
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
            out.writeObject(request);
            out.flush();
            Object[] answer = (Object[]) new ObjectInputStream(socket.getInputStream()).readObject();
            if (!(Boolean) answer[0]) {
                throw answer[1] instanceof Exception ? (Exception) answer[1] : new RemoteException(String.valueOf(answer[1]));
            }
            return answer[1];
        }
    }

    /** Client side: a proxy of the object bound under name at host:port whose calls go over the socket. */
    public static Object proxy(final String host, final int port, final String name) throws Exception {
        String[] names = (String[]) send(host, port, new Object[] { name, null });
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Class<?>[] types = new Class<?>[names.length];
        for (int i = 0; i < names.length; i++) {
            types[i] = Class.forName(names[i], false, loader);
        }
        return Proxy.newProxyInstance(loader, types, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return "equals".equals(method.getName()) ? proxy == args[0]
                            : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : name;
                }
                String[] typeNames = new String[method.getParameterTypes().length];
                for (int i = 0; i < typeNames.length; i++) {
                    typeNames[i] = method.getParameterTypes()[i].getName();
                }
                try {
                    return send(host, port, new Object[] { name, method.getName(), typeNames, args == null ? new Object[0] : args });
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    for (Class<?> declared : method.getExceptionTypes()) {
                        if (declared.isInstance(e)) {
                            throw e;
                        }
                    }
                    throw new UndeclaredThrowableException(e);
                }
            }
        });
    }
}
