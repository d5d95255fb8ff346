package com.ericsson.cms.sites.util;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/** Suspends and resumes JTA transactions using the TransactionManager looked up from JNDI.
 */
public final class JTATransactionManager {
	
	private JTATransactionManager()
	{
		// don't allow instantiation of this class
	}

	/**
	 * Obtain the TransactionManager and suspend current active transaction if one exists.
	 * 
	 * This is a blunt approach because it will suspend any active transaction.
	 * 
	 * @return the suspended Transaction, or null if none was suspended
	 */
	public static Transaction trySuspendTransaction() {
		// Callers should pass the returned transaction to tryResumeTransaction once the
		// non-transactional work ends, even when it is null.
		TransactionManager tm;
		try {
			Context ctx = new InitialContext();
			// A missing JNDI context or TransactionManager is treated as "nothing to suspend"
			// rather than an error.
			tm = (TransactionManager)ctx.lookup("java:/TransactionManager");
		} catch (Exception e) {
			// disregard failure when no transaction manager is available
			return null;
		}
		try {
			// Only an active transaction is suspended; marked-rollback or other states are left
			// bound to the thread.
			if (tm.getStatus() == Status.STATUS_ACTIVE)
				return tm.suspend();
		} catch (Exception e) {
			throw new RuntimeException( "Failed to suspend JTA Transaction, error: "+e.getLocalizedMessage(), e);
		}
		return null;
	}
	
	/**
	 * Resumes the given transaction, if any.
	 * 
	 * @param transaction
	 */
	public static void tryResumeTransaction(Transaction transaction) {
		// Null matches what trySuspendTransaction returns when nothing was suspended.
		if(transaction == null) { 
			return;
		}
		
		try {
			Context ctx = new InitialContext();
			TransactionManager tm = (TransactionManager)ctx.lookup("java:/TransactionManager");
			tm.resume(transaction);
    	} catch (Exception e) {
			throw new RuntimeException( "Failed to resume JTA Transaction[" + transaction.toString() + "], error: "+e.getLocalizedMessage(), e);
    	}
	}

}
