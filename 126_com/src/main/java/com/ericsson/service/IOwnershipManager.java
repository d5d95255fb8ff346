/*
 * Local EJB view of Ownership storage; persist and merge declare
 * ContractManagerValidationException, remove declares none, and ownerships are listed or found by
 * id or name.
 */
package com.ericsson.service;

import com.ericsson.ejb.Ownership;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IOwnershipManager {

	void persist(Ownership transientInstance) throws ContractManagerValidationException;

	void remove(Ownership persistentInstance);

	Ownership merge(Ownership detachedInstance) throws ContractManagerValidationException;

	Ownership findById(long id);

	List<Ownership> getAllOwnerships();

	Ownership findByName(String name);
}
