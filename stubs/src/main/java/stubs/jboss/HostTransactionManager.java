/*
 * Stand-in for the JBoss application server (JBoss AS 5): its transaction manager
 * (java:/TransactionManager). A transaction is the call scope of CallScope: begun here or by the
 * outermost bean call, it commits or rolls back the entity managers used on the thread.
 */
package stubs.jboss;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

public class HostTransactionManager implements TransactionManager {

    public void begin() {
        CallScope.begin();
    }

    public void commit() throws RollbackException {
        check();
        if (!CallScope.end(true)) {
            throw new RollbackException("the transaction was rolled back");
        }
    }

    public void rollback() {
        check();
        CallScope.end(false);
    }

    public void setRollbackOnly() {
        check();
        CallScope.current().rollbackOnly = true;
    }

    public int getStatus() {
        CallScope.Scope scope = CallScope.current();
        if (scope == null) {
            return Status.STATUS_NO_TRANSACTION;
        }
        return scope.rollbackOnly ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
    }

    public Transaction getTransaction() {
        return CallScope.current() == null ? null : new Current();
    }

    public void setTransactionTimeout(int seconds) {
    }

    public Transaction suspend() throws SystemException {
        if (CallScope.current() == null) {
            return null; // nothing to suspend (Hibernate's schema update asks for this)
        }
        throw new SystemException("suspending a transaction is not supported");
    }

    public void resume(Transaction tx) throws SystemException {
        if (tx == null) {
            return;
        }
        throw new SystemException("resuming a transaction is not supported");
    }

    private static void check() {
        if (CallScope.current() == null) {
            throw new IllegalStateException("no transaction is active on this thread");
        }
    }

    /** The transaction active on the calling thread. */
    private final class Current implements Transaction {
        /** One transaction per call scope: Hibernate's JTA session context keys the current session by it. */
        private final CallScope.Scope scope = CallScope.current();

        public boolean equals(Object other) {
            return other instanceof Current && ((Current) other).scope == scope;
        }

        public int hashCode() {
            return System.identityHashCode(scope);
        }

        public void commit() throws RollbackException {
            HostTransactionManager.this.commit();
        }

        public void rollback() {
            HostTransactionManager.this.rollback();
        }

        public void setRollbackOnly() {
            HostTransactionManager.this.setRollbackOnly();
        }

        public int getStatus() {
            return HostTransactionManager.this.getStatus();
        }

        public void registerSynchronization(Synchronization sync) {
            check();
            CallScope.current().synchronizations.add(sync);
        }

        public boolean enlistResource(XAResource resource) throws SystemException {
            throw new SystemException("XA resources are not supported");
        }

        public boolean delistResource(XAResource resource, int flag) throws SystemException {
            throw new SystemException("XA resources are not supported");
        }
    }
}
