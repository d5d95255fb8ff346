/*
 * Local EJB view of DealType storage; persist and merge declare
 * ContractManagerValidationException, remove reports a boolean, and types are listed or found by
 * id or name.
 */
package com.ericsson.service;

import com.ericsson.ejb.DealType;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IDealTypeManager {

	void persist(DealType transientInstance) throws ContractManagerValidationException;

	boolean remove(DealType persistentInstance);

	DealType merge(DealType detachedInstance) throws ContractManagerValidationException;

	DealType findById(long id);

	List<DealType> getAllDealTypes();

	DealType findByName(String type);
}
