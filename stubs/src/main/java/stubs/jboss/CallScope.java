/*
 * Stand-in for the JBoss application server (JBoss AS 5): its container-managed transactions.
 * Each outermost call into a bean runs in one scope; the entity managers the bean's
 * @PersistenceContext fields reach during that call share one resource-local transaction per
 * persistence unit, committed when the call returns and rolled back when it throws.
 */
package stubs.jboss;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.transaction.Status;
import javax.transaction.Synchronization;

public final class CallScope {

    private static final ThreadLocal<Scope> OPEN = new ThreadLocal<Scope>();

    /** The transaction of one call: its entity managers and the code's synchronizations. */
    static final class Scope {
        final Map<EntityManagerFactory, EntityManager> ems = new LinkedHashMap<EntityManagerFactory, EntityManager>();
        final List<Synchronization> synchronizations = new ArrayList<Synchronization>();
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
        // the transaction stays current while its synchronizations complete (Hibernate flushes then, and
        // asks the transaction's status or marks it rollback-only)
        try {
            if (commit) {
                for (Synchronization s : scope.synchronizations) {
                    s.beforeCompletion();
                }
                commit = !scope.rollbackOnly;
            }
        } finally {
            OPEN.remove();
        }
        try {
            for (EntityManager em : scope.ems.values()) {
                try {
                    if (em.getTransaction().isActive()) {
                        if (commit && !em.getTransaction().getRollbackOnly()) {
                            em.getTransaction().commit();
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
            for (Synchronization s : scope.synchronizations) {
                s.afterCompletion(commit ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK);
            }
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

    /** Calls the target in a scope, handing on what the target throws. */
    public static Object invoke(final Object target, final Method method, final Object[] args) throws Throwable {
        try {
            return run(new Callable<Object>() {
                public Object call() throws Exception {
                    try {
                        return method.invoke(target, args);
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
