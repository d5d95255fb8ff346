/*
 * Local EJB view of Platform storage; persist and merge declare
 * ContractManagerValidationException, getPlatforms gives one page from start and length sorted by
 * property and direction, count the total, and findByName a single platform.
 */
package com.ericsson.service;

import com.ericsson.ejb.Platform;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IPlatformManager {

	void persist(Platform transientInstance) throws ContractManagerValidationException;

	void remove(Platform persistentInstance);

	Platform merge(Platform detachedInstance) throws ContractManagerValidationException;

	Platform findById(long id);

	List<Platform> getAllPlatforms();

	List<Platform> getPlatforms(int start, int length, String sortProperty, boolean isAscending);

	int count();

	Platform findByName(String name);
}
