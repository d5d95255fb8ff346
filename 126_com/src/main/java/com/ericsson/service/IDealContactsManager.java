/*
 * Local EJB view of DealContacts storage: persist and merge declare
 * ContractManagerValidationException, findByDeal takes a deal id, and getDealContacts returns a
 * deal's contacts sorted by the named property and direction.
 */
package com.ericsson.service;

import com.ericsson.ejb.DealContacts;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IDealContactsManager {

	void persist(DealContacts transientInstance) throws ContractManagerValidationException;

	void remove(DealContacts persistentInstance);

	DealContacts merge(DealContacts detachedInstance) throws ContractManagerValidationException;

	DealContacts findById(long id);

	List<DealContacts> findByDeal(long dealId);

	List<DealContacts> getDealContacts(Long dealKey, String sortProperty, boolean isAscending);
}
