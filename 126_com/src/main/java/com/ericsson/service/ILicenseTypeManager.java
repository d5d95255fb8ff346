/*
 * Local EJB view of LicenseType storage; persist and merge declare
 * ContractManagerValidationException, remove answers with a boolean, and types are listed or found
 * by id or name.
 */
package com.ericsson.service;

import com.ericsson.ejb.LicenseType;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ILicenseTypeManager {

	void persist(LicenseType transientInstance) throws ContractManagerValidationException;

	boolean remove(LicenseType persistentInstance);

	LicenseType merge(LicenseType detachedInstance) throws ContractManagerValidationException;

	LicenseType findById(long id);

	List<LicenseType> getAllLicenseTypes();

	LicenseType findByName(String type);
}
