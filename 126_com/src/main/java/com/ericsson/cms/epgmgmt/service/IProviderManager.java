/*
 * Local EJB contract for provider lookup, removal and update.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Provider;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IProviderManager {
	/**
	 * This create reports its outcome as a boolean.
	 */
	public boolean create(Provider p);
	
	public Provider getProvider(long id);

	public List<Provider> getProviders();

	public Provider getProviderByName(String name);

	public void removeProviderById(long id);

	public void update(Provider provider) throws EpgmgmtException;

	/**
	 * This overload creates a provider together with a profile id and an EPG format id given as
	 * boxed Longs, and reports failure with the checked EpgmgmtException.
	 */
	public void create(Long cpProfileID, Provider provider, Long epgFormatID)
			throws EpgmgmtException;
}
