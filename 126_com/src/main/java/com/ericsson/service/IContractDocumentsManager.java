/*
 * Local EJB view of ContractDocuments storage: persist, remove, merge and lookup by id or by
 * contract id, none of them declaring a checked exception.
 */
package com.ericsson.service;

import com.ericsson.ejb.ContractDocuments;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IContractDocumentsManager {

	void persist(ContractDocuments transientInstance);

	void remove(ContractDocuments persistentInstance);

	ContractDocuments merge(ContractDocuments detachedInstance);

	ContractDocuments findById(long id);

	List<ContractDocuments> findByContract(long contractId);
}
