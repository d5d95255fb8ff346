/*
 * Declares the local EJB contract for creating, updating, removing and querying License entities,
 * including paged and sorted lookups, on top of what ICMLicenseProxyService declares.
 */
package com.ericsson.service;

import com.ericsson.ejb.License;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ICMLicenseManager extends ICMLicenseProxyService{

    /**
     * The write methods signal rejected input through the checked
     * ContractManagerValidationException.
     */
    public void persist(License license) throws ContractManagerValidationException;

    public void remove(License license) throws ContractManagerValidationException;

    public License merge(License license) throws ContractManagerValidationException;

    public License findById(Long id);

    public License findByName(String name);

    public List<License> getAllLicenses();

    /**
     * licenseId is a primitive long, so it can't be null, unlike findById's Long.
     */
    public void addAssets(long licenseId, List<Long> assetIds) throws ContractManagerValidationException;

    public License getFullLicenseForIngest(Long id);
    
    public License getFullLicenseForIngestByExternalId(String externalId);

    public List<License> findByDealId(Long dealId);

    public License getFullLicense(Long id);

    public List<License> getLicenses(int i, int maxResult, String sortField, boolean sortOrder);

    public int count();

    /**
     * Unlike the other overload, sortOrder is a nullable Boolean and any Exception may be thrown.
     */
    public List<License> getLicenses(int i, int maxResult, Date startDate, Long dealId, String sortField, Boolean sortOrder) throws Exception;

    public License getFullLicenseForXml(Long id);

}
