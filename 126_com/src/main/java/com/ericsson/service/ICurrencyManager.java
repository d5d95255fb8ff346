/*
 * Local EJB view of Currency storage; here remove, as well as persist and merge, declares
 * ContractManagerValidationException, so a removal can be refused, and currencies are listed or
 * found by id or name.
 */
package com.ericsson.service;

import com.ericsson.ejb.Currency;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ICurrencyManager {

	void persist(Currency transientInstance) throws ContractManagerValidationException;

	void remove(Currency persistentInstance) throws ContractManagerValidationException;

	Currency merge(Currency detachedInstance) throws ContractManagerValidationException;

	Currency findById(long id);

	List<Currency> getAllCurrencies();

	Currency findByName(String name);
}
