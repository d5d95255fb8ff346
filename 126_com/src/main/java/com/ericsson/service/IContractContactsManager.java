/*
 * Local EJB view of ContractContacts storage: persist and merge declare the checked
 * ContractManagerValidationException, remove and the finders declare none, and getContractContacts
 * returns a contract's contacts ordered by the named sort property and direction.
 */
package com.ericsson.service;

import com.ericsson.ejb.ContractContacts;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IContractContactsManager {

	void persist(ContractContacts transientInstance) throws ContractManagerValidationException;

	void remove(ContractContacts persistentInstance);

	ContractContacts merge(ContractContacts detachedInstance) throws ContractManagerValidationException;

	ContractContacts findById(long id);

	List<ContractContacts> findByContract(long contractId);

	List<ContractContacts> getContractContacts(Long contractKey, String sortProperty, boolean isAscending);
}
