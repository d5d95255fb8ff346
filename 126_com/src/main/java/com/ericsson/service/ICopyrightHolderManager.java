package com.ericsson.service;

import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.ExpiringDetail;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ICopyrightHolderManager {

	void persist(CopyrightHolder transientInstance) throws ContractManagerValidationException;

	void remove(CopyrightHolder persistentInstance);

	CopyrightHolder merge(CopyrightHolder detachedInstance) throws ContractManagerValidationException;

	CopyrightHolder findById(long id);

	List<CopyrightHolder> getAllCopyrightHolders();

	List<CopyrightHolder> getCopyrightHolders(int start, int length, String sortProperty, boolean isAscending);

	int count();

	List<ExpiringDetail> getAllCopyrightHoldersWithExpiringContracts();

	CopyrightHolder getFullCopyritghHolderForXml(Long key);

	CopyrightHolder getFullCopyritghHolderForXmlByExternalId(String externalId);

	CopyrightHolder findByName(String name);

	CopyrightHolder findByExternalId(String externalId);
}
