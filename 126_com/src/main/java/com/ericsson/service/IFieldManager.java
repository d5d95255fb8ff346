/*
 * Local EJB contract for field definitions. Persist and merge may reject input with
 * ContractManagerValidationException. Lookups go by screen, by type and value, or by name and
 * screen, and exists checks an unsaved instance.
 */
package com.ericsson.service;

import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IFieldManager {

	public abstract void persist(Field field)
			throws ContractManagerValidationException;

	public abstract void remove(Field field);

	public abstract Field merge(Field field)
			throws ContractManagerValidationException;

	public abstract Field findById(long id);

	public abstract List<Field> findByScreenName(ScreenName screenName,
			String fieldType, boolean isPricingOnly);

	public abstract List<Field> findByTypeAndValue(FieldType type, String value);

	/**
	 * Getters and setters expose the currency and frequency managers, so callers can read or
	 * replace these collaborators.
	 */
	ICurrencyManager getCurrencyManager();

	void setCurrencyManager(ICurrencyManager currencyManager);

	IFrequencyManager getFrequencyManager();

	void setFrequencyManager(IFrequencyManager frequencyManager);

	boolean exists(Field transientInstance);

	Field findByNameAndScreen(String name, ScreenName screenName);
}
