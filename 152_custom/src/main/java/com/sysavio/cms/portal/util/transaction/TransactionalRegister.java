package com.sysavio.cms.portal.util.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * Work to do once the current JTA transaction has ended: commit callbacks run after it committed,
 * rollback callbacks after it rolled back. Each callback gets the ended Transaction. A callback
 * registered under a key replaces the one registered earlier in the same transaction under that
 * key. Without a running transaction there is nothing to wait for: commit callbacks run at once
 * and rollback callbacks are dropped.
 */
public final class TransactionalRegister {

    private static final Logger LOGGER = Logger.getLogger(TransactionalRegister.class);

    private static final TransactionalRegister INSTANCE = new TransactionalRegister();

    private final Map<Transaction, Callbacks> callbacks = new ConcurrentHashMap<>();

    private TransactionalRegister() {
    }

    public static TransactionalRegister getInstance() {
        return INSTANCE;
    }

    public void registerCommitCallback(Consumer<Object> callback) {
        register(null, callback, true);
    }

    public void registerCommitCallback(String key, Consumer<Object> callback) {
        register(key, callback, true);
    }

    public void registerRollbackCallback(Consumer<Object> callback) {
        register(null, callback, false);
    }

    private void register(String key, Consumer<Object> callback, boolean onCommit) {
        Transaction tx = currentTransaction();
        if (tx == null) {
            if (onCommit) {
                callback.accept(null);
            }
            return;
        }
        Callbacks txCallbacks = callbacks.get(tx);
        if (txCallbacks == null) {
            txCallbacks = new Callbacks(tx);
            try {
                tx.registerSynchronization(txCallbacks);
            } catch (Exception e) {
                throw new TransactionalException(e);
            }
            callbacks.put(tx, txCallbacks);
        }
        txCallbacks.add(key, callback, onCommit);
    }

    private static Transaction currentTransaction() {
        try {
            TransactionManager tm = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            return tm.getTransaction();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
    }

    /** The callbacks of one transaction, run when it completes. */
    private final class Callbacks implements Synchronization {

        private final Transaction tx;
        private final Map<Object, Consumer<Object>> onCommit = new LinkedHashMap<>();
        private final Map<Object, Consumer<Object>> onRollback = new LinkedHashMap<>();

        Callbacks(Transaction tx) {
            this.tx = tx;
        }

        synchronized void add(String key, Consumer<Object> callback, boolean commit) {
            Map<Object, Consumer<Object>> target = commit ? onCommit : onRollback;
            target.put(key == null ? new Object() : key, callback);
        }

        @Override
        public void beforeCompletion() {
            // nothing to do before the end
        }

        @Override
        public void afterCompletion(int status) {
            callbacks.remove(tx);
            List<Consumer<Object>> toRun;
            synchronized (this) {
                toRun = new ArrayList<>(status == Status.STATUS_COMMITTED ? onCommit.values() : onRollback.values());
            }
            for (Consumer<Object> callback : toRun) {
                try {
                    callback.accept(tx);
                } catch (RuntimeException e) {
                    LOGGER.error("Transaction callback failed", e);
                }
            }
        }
    }
}
