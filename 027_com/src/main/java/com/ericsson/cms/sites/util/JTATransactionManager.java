package com.ericsson.cms.sites.util;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public final class JTATransactionManager {

    private JTATransactionManager() {
        // empty constructor
    }

    /**
     * Suspends the current JTA Transaction if it is active. Returns null if
     * there is no JTA Manager or no active Transaction
     * 
     * @return The suspended Transaction, or null
     */
    public static Transaction trySuspendTransaction() {

        TransactionManager txman = null;

        try {
            // Any lookup failure, including a missing JNDI entry or a wrong type, means no JTA
            // manager, and the caller proceeds without suspending.
            InitialContext ctx = new InitialContext();
            txman = (TransactionManager) ctx.lookup("java:TransactionManager");
        } catch (Exception e) {
            // No JTA Manager, return right away
            return null;
        }

        Transaction tx = null;
        try {
            // Only an active transaction is suspended; marked-rollback or committing transactions
            // stay bound to the thread and null is returned.
            if (txman.getStatus() == Status.STATUS_ACTIVE) {
                tx = txman.suspend();
            }
        } catch (Exception e) {
            // Any failure from getStatus or suspend is rethrown unchecked, so a caller only ever
            // sees null for "no manager" or "nothing active".
            throw new RuntimeException("Failed to suspend JTA Transaction, error: " + e.getLocalizedMessage(), e);
        }
        return tx;
    }

    /**
     * Resumes the given JTA Transaction. Does nothing if the Transaction
     * parameter is null
     * 
     * @param tx
     *            The Transaction to resume
     */
    public static void tryResumeTransaction(Transaction tx) {

        // If no transaction has been suspended don't do anything
        if (tx == null) {
            return;
        }

        TransactionManager txman = null;

        try {
            InitialContext ctx = new InitialContext();
            txman = (TransactionManager) ctx.lookup("java:TransactionManager");
            // The manager is looked up again on each call, so resume relies on the same JNDI name
            // resolving as during suspend.
            txman.resume(tx);
        } catch (Exception e) {
            throw new RuntimeException("Failed to resume JTA Transaction[" + tx.toString() + "], error: " + e
                    .getLocalizedMessage(), e);
        }
    }

}
