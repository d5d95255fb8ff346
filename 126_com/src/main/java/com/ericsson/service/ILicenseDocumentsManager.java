/*
 * Local EJB view of LicenseDocuments storage: persist, remove, merge, find by id and list by
 * licence id, declaring no checked exceptions.
 */
package com.ericsson.service;

import com.ericsson.ejb.LicenseDocuments;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ILicenseDocumentsManager {

	void persist(LicenseDocuments transientInstance);

	void remove(LicenseDocuments persistentInstance);

	LicenseDocuments merge(LicenseDocuments detachedInstance);

	LicenseDocuments findById(long id);

	List<LicenseDocuments> findByLicense(long licenseId);
}
