package com.ericsson.cms.prepack.ejbservices.factory;

import com.sysavio.neptune.util.InjectionUtil;

import javax.transaction.TransactionManager;

public class TransactionManagerFactory implements ITransactionManagerFactory {

    @Override
    public TransactionManager getTransactionManager() {
        // Resolves the container's transaction manager under the fixed name
        // "java:TransactionManager".
        return (TransactionManager) InjectionUtil.injectInstance("java:TransactionManager", TransactionManager.class);
    }
}
