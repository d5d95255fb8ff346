/*
 * Local EJB view of Language storage; persist and merge declare
 * ContractManagerValidationException, remove declares none, and languages are listed or found by
 * id or name.
 */
package com.ericsson.service;

import com.ericsson.ejb.Language;
import java.util.List;

import javax.ejb.Local;

@Local
public interface ILanguageManager {

	void persist(Language transientInstance) throws ContractManagerValidationException;

	void remove(Language persistentInstance);

	Language merge(Language detachedInstance) throws ContractManagerValidationException;

	Language findById(long id);

	List<Language> getAllLanguages();

	Language findByName(String name);
}
