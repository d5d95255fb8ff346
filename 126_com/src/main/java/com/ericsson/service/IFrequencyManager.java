/*
 * Local EJB contract for Frequency records. Persist, remove and merge may each throw
 * ContractManagerValidationException, while the lookups declare no checked exception.
 */
package com.ericsson.service;

import com.ericsson.ejb.Frequency;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IFrequencyManager {

	public abstract void persist(Frequency frequency)
			throws ContractManagerValidationException;

	public abstract void remove(Frequency frequency)
			throws ContractManagerValidationException;

	public abstract Frequency merge(Frequency frequency)
			throws ContractManagerValidationException;

	public abstract Frequency findById(long id);

	public abstract List<Frequency> getAllFrequencies();

	Frequency findByName(String name);
}
