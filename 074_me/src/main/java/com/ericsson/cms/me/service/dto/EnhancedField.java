/*
 * Carries an enhanced field between the MEEnhancedField entity and the service layer as a
 * serializable pair of an id and a FieldDefinition. The entity constructor and the static
 * toEnhancedField copy from an entity, and toMEEnhancedField converts back, turning the definition
 * into its entity form with toMEFieldDefinition. Equality and hashing use both fields, so two
 * instances with the same id but different definitions are not equal.
 */
package com.ericsson.cms.me.service.dto;

import com.ericsson.cms.me.entity.MEEnhancedField;
import com.ericsson.cms.me.entity.MEFieldDefinition;

import java.io.Serializable;

public class EnhancedField implements Serializable
{
	private static final long serialVersionUID = -2334333403661829227L;

	private Long id;
	private FieldDefinition fieldDefinition;

	public EnhancedField()
	{
	}

	public EnhancedField(MEEnhancedField meEnhancedField)
	{
		this();
		// A null entity gives an instance with id and fieldDefinition both null instead of
		// failing.
		if (meEnhancedField != null)
		{
			setId(meEnhancedField.getId());
			setFieldDefinition(new FieldDefinition(meEnhancedField.getMeFieldDefinition()));
		}
	}

	public FieldDefinition getFieldDefinition()
	{
		return fieldDefinition;
	}

	public void setFieldDefinition(FieldDefinition fieldDefinition)
	{
		this.fieldDefinition = fieldDefinition;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public MEEnhancedField toMEEnhancedField()
	{
		MEEnhancedField result = new MEEnhancedField();
		result.setId(this.getId());
		// A missing FieldDefinition yields an entity whose field definition is null rather than a
		// NullPointerException.
		MEFieldDefinition meFieldDefinition = this.getFieldDefinition() == null ? null : this.getFieldDefinition()
				.toMEFieldDefinition();
		result.setMeFieldDefinition(meFieldDefinition);

		return result;
	}

	public static EnhancedField toEnhancedField(MEEnhancedField meEnhancedField)
	{
		// Unlike the constructor, which returns an empty instance, this returns null for a null
		// entity.
		EnhancedField result = null;
		if (meEnhancedField != null)
		{
			result = new EnhancedField(meEnhancedField);
		}

		return result;
	}

	@Override
	public String toString()
	{
		return getId() + ":" + getFieldDefinition();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals; because SubscriptionProfile keeps these objects in
		// HashSets, changing either field after insertion leaves the element in the wrong bucket.
		result = prime * result + ((fieldDefinition == null) ? 0 : fieldDefinition.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof EnhancedField))
			return false;
		EnhancedField other = (EnhancedField) obj;
		if (fieldDefinition == null)
		{
			if (other.fieldDefinition != null)
				return false;
		}
		else if (!fieldDefinition.equals(other.fieldDefinition))
			return false;
		if (id == null)
		{
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		return true;
	}

}
