package com.ericsson.cms.prepack.ejbservices.factory;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public class TransactionManagerFactory implements ITransactionManagerFactory {

    @Override
    public TransactionManager getTransactionManager() {
        // Resolves the container's transaction manager under the fixed name
        // "java:TransactionManager".
        // looked up as named: the container's name is no java:global/ bean name
        try {
            return (TransactionManager) new InitialContext().lookup("java:TransactionManager");
        } catch (NamingException e) {
            throw new IllegalStateException("No transaction manager at java:TransactionManager", e);
        }
    }
}
