/*
 * Local EJB view of CopyHolderContacts storage: persist and merge declare
 * ContractManagerValidationException, findByCopyrightHolder takes a holder id, and
 * getCopyrightHoldersContacts returns a holder's contacts ordered by the named sort property and
 * direction.
 */
package com.ericsson.service;

import com.ericsson.ejb.CopyHolderContacts;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ICopyHolderContactsManager {

	void persist(CopyHolderContacts transientInstance) throws ContractManagerValidationException;

	void remove(CopyHolderContacts persistentInstance);

	CopyHolderContacts merge(CopyHolderContacts detachedInstance) throws ContractManagerValidationException;

	CopyHolderContacts findById(long id);

	List<CopyHolderContacts> findByCopyrightHolder(long copyrightHolderId);

	List<CopyHolderContacts> getCopyrightHoldersContacts(Long copyrightHolderKey, String sortProperty, boolean isAscending);
}
