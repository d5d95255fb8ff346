/*
 * Local EJB view of LicenseDetails storage that extends ILicenseDetailsProxyService and redeclares
 * its findAEDetailsForTitle with the same signature, so one bean serves both the storage calls and
 * that lookup.
 */
package com.ericsson.service;

import com.ericsson.ejb.LicenseDetails;

import javax.ejb.Local;

@Local
public interface ILicenseDetailsManager extends ILicenseDetailsProxyService {

	void persist(LicenseDetails transientInstance);

	void remove(LicenseDetails persistentInstance);

	LicenseDetails merge(LicenseDetails detachedInstance);

	LicenseDetails findById(long id);

	LicenseDetails findAEDetailsForTitle(String provider, Long titleId, String deliveryLocation, String platform, String device) throws ContractManagerValidationException;
}
