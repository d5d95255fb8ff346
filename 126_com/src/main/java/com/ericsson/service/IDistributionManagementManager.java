/*
 * Local EJB view of DistributionManagement storage: persist, remove, merge, find by id and list by
 * licence id, with no checked exceptions declared.
 */
package com.ericsson.service;

import com.ericsson.ejb.DistributionManagement;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IDistributionManagementManager {

	void persist(DistributionManagement transientInstance);

	void remove(DistributionManagement persistentInstance);

	DistributionManagement merge(DistributionManagement detachedInstance);

	DistributionManagement findById(long id);

	List<DistributionManagement> findByLicense(long licenseId);
}
