/*
 * Contract for supplying the container's JTA transaction manager on demand.
 */
package com.ericsson.cms.prepack.ejbservices.factory;

import javax.transaction.TransactionManager;

public interface ITransactionManagerFactory {
	TransactionManager getTransactionManager();
}
