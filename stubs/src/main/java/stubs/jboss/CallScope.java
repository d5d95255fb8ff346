/*
 * Stand-in for the JBoss application server (JBoss AS 5): its container-managed transactions.
 * Each outermost call into a bean runs in one scope, which nested bean calls join; the entity managers the bean's
 * @PersistenceContext fields reach during that call share one resource-local transaction per
 * persistence unit, and every connection the host's datasource hands out in it is the scope's one
 * connection (no auto-commit), all committed when the call returns and rolled back when it or a
 * nested bean call throws a system exception (not an @ApplicationException, which commits unless rollback=true).
 */
package stubs.jboss;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.ejb.ApplicationException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.Synchronization;

public final class CallScope {

    private static final ThreadLocal<Scope> OPEN = new ThreadLocal<Scope>();

    /** The transaction of one call: its entity managers and the code's synchronizations. */
    static final class Scope {
        final Map<EntityManagerFactory, EntityManager> ems = new LinkedHashMap<EntityManagerFactory, EntityManager>();
        final List<Synchronization> synchronizations = new ArrayList<Synchronization>();
        final Map<DataSource, Connection> connections = new LinkedHashMap<DataSource, Connection>();
        boolean rollbackOnly;
    }

    private CallScope() {
    }

    static Scope current() {
        return OPEN.get();
    }

    static void begin() {
        if (OPEN.get() != null) {
            throw new IllegalStateException("a transaction is already active on this thread");
        }
        OPEN.set(new Scope());
    }

    /** Ends the current scope: commits its work when ok and not marked for rollback, else rolls back. */
    static boolean end(boolean ok) {
        Scope scope = OPEN.get();
        boolean commit = ok && !scope.rollbackOnly;
        RuntimeException failure = null;
        // the transaction stays current while its synchronizations complete (Hibernate flushes then, and
        // asks the transaction's status or marks it rollback-only)
        try {
            if (commit) {
                for (Synchronization s : scope.synchronizations) {
                    s.beforeCompletion();
                }
                commit = !scope.rollbackOnly;
            }
        } catch (RuntimeException e) {
            failure = e;
            commit = false;
        } finally {
            OPEN.remove();
        }
        try {
            for (EntityManager em : scope.ems.values()) {
                try {
                    if (em.getTransaction().isActive()) {
                        if (commit && !em.getTransaction().getRollbackOnly()) {
                            commit = false; // until the unit's work is written
                            em.getTransaction().commit();
                            commit = true;
                        } else {
                            em.getTransaction().rollback();
                            commit = false;
                        }
                    }
                } finally {
                    em.close();
                }
            }
        } finally {
            for (Connection c : scope.connections.values()) {
                try {
                    if (commit) {
                        c.commit();
                    } else {
                        c.rollback();
                    }
                } catch (SQLException e) {
                    failure = commit ? new IllegalStateException("the transaction was rolled back", e) : failure;
                    commit = false;
                } finally {
                    close(c);
                }
            }
            for (Synchronization s : scope.synchronizations) {
                s.afterCompletion(commit ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK);
            }
        }
        if (failure != null) {
            throw failure;
        }
        return commit;
    }

    /** Runs the work in the current scope, or in a new one that it commits or rolls back. */
    public static <T> T run(Callable<T> work) throws Exception {
        if (OPEN.get() != null) {
            return work.call();
        }
        begin();
        boolean ok = false;
        try {
            T result = work.call();
            ok = true;
            return result;
        } finally {
            end(ok);
        }
    }

    /**
     * Calls the target in the current scope or a new one, handing on what the target throws: a system exception
     * (unchecked, not an @ApplicationException) marks the scope for rollback, an application exception commits
     * unless its annotation says rollback.
     */
    public static Object invoke(final Object target, final Method method, final Object[] args) throws Throwable {
        boolean outermost = OPEN.get() == null;
        if (outermost) {
            begin();
        }
        boolean ok = false;
        try {
            Object result = method.invoke(target, args);
            ok = true;
            return result;
        } catch (InvocationTargetException e) {
            ApplicationException a = e.getCause().getClass().getAnnotation(ApplicationException.class);
            ok = a != null ? !a.rollback() : e.getCause() instanceof Exception && !(e.getCause() instanceof RuntimeException);
            OPEN.get().rollbackOnly |= !ok;
            throw e.getCause();
        } finally {
            if (outermost) {
                end(ok);
            }
        }
    }

    /** The host's datasource: in a scope, every connection it hands out is the scope's one connection. */
    public static DataSource sharedDataSource(final DataSource ds) {
        return (DataSource) Proxy.newProxyInstance(CallScope.class.getClassLoader(), new Class<?>[] { DataSource.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        final Scope scope = OPEN.get();
                        if (scope == null || !"getConnection".equals(method.getName())) {
                            return call(ds, method, args);
                        }
                        if (!scope.connections.containsKey(ds)) {
                            Connection c = (Connection) call(ds, method, args);
                            c.setAutoCommit(false);
                            scope.connections.put(ds, c);
                        }
                        return enlisted(scope, scope.connections.get(ds));
                    }
                });
    }

    /** The scope's connection as the code sees it: the scope commits, rolls back and closes it. */
    private static Connection enlisted(final Scope scope, final Connection c) {
        return (Connection) Proxy.newProxyInstance(CallScope.class.getClassLoader(), new Class<?>[] { Connection.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if ("rollback".equals(name) && args == null) {
                            scope.rollbackOnly = true;
                            return null;
                        }
                        if ("close".equals(name) || "commit".equals(name) || "setAutoCommit".equals(name)) {
                            return null;
                        }
                        return "equals".equals(name) ? proxy == args[0] : call(c, method, args);
                    }
                });
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static void close(Connection c) {
        try {
            c.close();
        } catch (SQLException e) {
            // the connection is gone either way
        }
    }

    /** The container's entity manager for a unit: each use goes to the current call's manager. */
    public static EntityManager sharedEntityManager(final EntityManagerFactory emf) {
        return (EntityManager) Proxy.newProxyInstance(CallScope.class.getClassLoader(),
                new Class<?>[] { EntityManager.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        if ("close".equals(method.getName())) {
                            return null;
                        }
                        return onManager(emf, method, args);
                    }
                });
    }

    private static Object onManager(final EntityManagerFactory emf, final Method method, final Object[] args) throws Throwable {
        try {
            return run(new Callable<Object>() {
                public Object call() throws Exception {
                    Map<EntityManagerFactory, EntityManager> ems = OPEN.get().ems;
                    EntityManager em = ems.get(emf);
                    if (em == null) {
                        em = emf.createEntityManager();
                        em.getTransaction().begin();
                        ems.put(emf, em);
                    }
                    try {
                        return method.invoke(em, args);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof Exception) {
                            throw (Exception) cause;
                        }
                        throw e;
                    }
                }
            });
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
