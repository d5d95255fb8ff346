/*
 * Local EJB view of FieldDropdown storage; persist, merge and remove all declare
 * ContractManagerValidationException, and entries are found by their own id or listed by field id.
 */
package com.ericsson.service;

import com.ericsson.ejb.FieldDropdown;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IFieldDropdownManager {

	void persist(FieldDropdown transientInstance) throws ContractManagerValidationException;

	void remove(FieldDropdown persistentInstance) throws ContractManagerValidationException;

	FieldDropdown merge(FieldDropdown detachedInstance) throws ContractManagerValidationException;

	FieldDropdown findById(long id);

	List<FieldDropdown> findByFieldId(long id);
}
