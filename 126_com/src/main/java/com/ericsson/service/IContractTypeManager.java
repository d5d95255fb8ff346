/*
 * Local EJB view of ContractType storage; persist and merge declare
 * ContractManagerValidationException, remove answers with a boolean, and types are listed or found
 * by id or name.
 */
package com.ericsson.service;

import com.ericsson.ejb.ContractType;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IContractTypeManager {

	void persist(ContractType transientInstance) throws ContractManagerValidationException;

	boolean remove(ContractType persistentInstance);

	ContractType merge(ContractType detachedInstance) throws ContractManagerValidationException;

	ContractType findById(long id);

	List<ContractType> getAllContractTypes();

	ContractType findByName(String type);
}
