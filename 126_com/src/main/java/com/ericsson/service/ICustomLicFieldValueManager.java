/*
 * Local EJB contract for storing custom field values, with lookups by field id and by a field id
 * paired with an owning entity.
 */
package com.ericsson.service;

import com.ericsson.ejb.CustomLicFieldValue;

import javax.ejb.Local;

@Local
public interface ICustomLicFieldValueManager {

	public abstract void persist(CustomLicFieldValue customLicFieldValue);

	public abstract void remove(CustomLicFieldValue customLicFieldValue);

	public abstract CustomLicFieldValue merge(
			CustomLicFieldValue customLicFieldValue);

	public abstract CustomLicFieldValue findById(long id);

	public abstract CustomLicFieldValue findByFieldId(Long idField);

	CustomLicFieldValue findByFieldIdEntityId(Long id, Object entity);
}
