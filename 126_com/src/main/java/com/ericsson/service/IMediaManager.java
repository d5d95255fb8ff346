/*
 * Local EJB view of Media storage; persist and merge declare ContractManagerValidationException,
 * and media are listed or found by id or name.
 */
package com.ericsson.service;

import com.ericsson.ejb.Media;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IMediaManager {

	void persist(Media transientInstance) throws ContractManagerValidationException;

	void remove(Media persistentInstance);

	Media merge(Media detachedInstance) throws ContractManagerValidationException;

	Media findById(long id);

	List<Media> getAllMedias();

	Media findByName(String name);
}
