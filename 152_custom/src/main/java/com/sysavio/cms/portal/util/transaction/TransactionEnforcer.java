package com.sysavio.cms.portal.util.transaction;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Runs each @Transactional method in a transaction of the server's JTA TransactionManager
 * (java:/TransactionManager). When no transaction is bound to the thread, the call owns one: it
 * begins it, commits it when the method returns, and rolls it back when the method (or the commit)
 * throws. Otherwise the call joins the caller's transaction and leaves its end to the caller.
 */
@Aspect
public class TransactionEnforcer {

    private static final Logger LOGGER = Logger.getLogger(TransactionEnforcer.class);

    private static final String TRANSACTION_MANAGER = "java:/TransactionManager";

    @Around("execution(@com.sysavio.cms.portal.util.transaction.Transactional * *(..)) && @annotation(transactional)")
    public Object enforce(ProceedingJoinPoint joinPoint, Transactional transactional) throws Throwable {
        TransactionManager tm;
        boolean isThisOwnerTransaction;
        try {
            tm = (TransactionManager) new InitialContext().lookup(TRANSACTION_MANAGER);
            isThisOwnerTransaction = tm.getTransaction() == null;
        } catch (RuntimeException re) {
            throw re;
        } catch (Throwable re) {
            throw new RuntimeException(re.getLocalizedMessage(), re);
        }

        if (!isThisOwnerTransaction) {
            return joinPoint.proceed();
        }

        try {
            tm.begin();
            Object result = joinPoint.proceed();
            tm.commit();
            return result;
        } catch (Throwable e) {
            LOGGER.error("Transaction Rollback", e);
            // A failed rollback is only logged: the caller sees the original error.
            try {
                tm.rollback();
            } catch (Throwable e2) {
                LOGGER.error("Exception rolling back the transaction", e2);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }
}
