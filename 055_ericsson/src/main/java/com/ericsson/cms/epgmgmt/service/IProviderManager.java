package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Provider;

import java.util.List;

import javax.ejb.Local;

/**
 * Handle the provider "objects"
 */
@Local
public interface IProviderManager {

    /***
     * Creates a new provider to the system
     * 
     * @param provider
     *            the provider to be created
     * @return true if the provider was created
     */
    public boolean create(Provider provider);

    /***
     * This will retrieve a single provider by ID
     * 
     * @param providerId
     *            id for the provider
     * @return the provider requested or null
     */
    public Provider getProvider(long providerId);

    /**
     * Get all providers
     * 
     * @return a list of providers
     */
    public List<Provider> getProviders();

    /***
     * This will retrieve a single provider by name
     * 
     * @param name
     *            for the provider
     * @return the provider requested or null
     */
    public Provider getProviderByName(String name);

    /***
     * This will remove a single provider by ID
     * 
     * @param providerId
     *            id for the provider
     */
    public void removeProviderById(long providerId);

    /***
     * This will update the provider object
     * 
     * @param provider
     *            the provider object to be updated
     * @throws EpgmgmtException
     */
    public void update(Provider provider) throws EpgmgmtException;

    /**
     * This will create a new provider of the same type as an existing provider plus a station association.
     * 
     * @param parentProviderId
     *            id of the parent provider. If this is not specified or incorrect, create() will fail
     * @param provider
     *            the provider to be created
     * @param stationId
     *            id of the station to associate the new provider with. If this is not specified, create() will fail
     * @return Provider ID
     * @throws EpgmgmtException
     */
    public Long create(Long parentProviderId, Provider provider, Long stationId) throws EpgmgmtException;

    /**
     * This will return all the providers for the EPG Format
     * 
     * @param epgFormat
     *            one of Providers' epgFormats
     * @return the list of providers
     */
    public List<Provider> getProviderByFormat(EpgFormat epgFormat);

}
