/*
 * Carries a subscription profile between the MESubsProfile entity and the service layer and
 * exposes it through ISubscriptionProfile. The entity constructor builds three sets: search
 * criteria and enhanced fields, each holding a FieldDefinition whose profile points back at this
 * object, and plain parameters. toMESubsProfile walks the same sets the other way, linking every
 * child entity, and the field definition under each criterion and enhanced field, to the new
 * profile entity. getFields flattens the enhanced fields to their definitions for the interface.
 */
package com.ericsson.cms.me.service.dto;

import com.ericsson.cms.me.entity.MEEnhancedField;
import com.ericsson.cms.me.entity.MEIdentifierCriteria;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.entity.MESubsProfileParameter;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class SubscriptionProfile implements ISubscriptionProfile, Serializable
{
	private static final long serialVersionUID = -9185478773161579807L;
	private Long id;
	private String name;
	private String pluginName;
	private Set<EnhancedField> enhancedFields;
	private Set<SearchFieldCriteria> searchCriteria;
	private Set<SubscriptionProfileParam> params;

	public SubscriptionProfile()
	{

	}

	public SubscriptionProfile(MESubsProfile meSubsProfile)
	{
		this();
		if (meSubsProfile != null)
		{
			setId(meSubsProfile.getId());
			setName(meSubsProfile.getName());
			setPluginName(meSubsProfile.getPluginName());

			// All three sets are created up front, but each is assigned only when the matching
			// entity collection is non-null, so a missing collection leaves the field null while
			// an empty one gives an empty set.
			Set<SearchFieldCriteria> newSearchCriteria = new HashSet<SearchFieldCriteria>();
			Set<EnhancedField> newEnhancedFields = new HashSet<EnhancedField>();
			Set<SubscriptionProfileParam> newParams = new HashSet<SubscriptionProfileParam>();
			if (meSubsProfile.getMeIdentifierCriterias() != null)
			{
				for (MEIdentifierCriteria meIdentifierCriteria : meSubsProfile.getMeIdentifierCriterias())
				{
					// The definition is built here so its profile can point at this object before
					// it is attached to the criterion.
					FieldDefinition fd = new FieldDefinition(meIdentifierCriteria.getMeFieldDefinition());
					SearchFieldCriteria sfc = new SearchFieldCriteria(meIdentifierCriteria);
					fd.setProfile(this);
					sfc.setField(fd);
					newSearchCriteria.add(sfc);
				}
				setSearchCriteria(newSearchCriteria);
			}

			if (meSubsProfile.getMeEnhancedFields() != null)
			{
				for (MEEnhancedField meEnhancedField : meSubsProfile.getMeEnhancedFields())
				{
					// Replaces the definition the EnhancedField constructor already built from the
					// same entity with one linked to this profile.
					FieldDefinition fd = new FieldDefinition(meEnhancedField.getMeFieldDefinition());
					EnhancedField ef = new EnhancedField(meEnhancedField);
					fd.setProfile(this);
					// The definition is swapped before the add because EnhancedField's hashCode
					// uses it; swapping after insertion would leave the element in the wrong hash
					// bucket.
					ef.setFieldDefinition(fd);
					newEnhancedFields.add(ef);
				}
				setEnhancedFields(newEnhancedFields);
			}

			if (meSubsProfile.getMeSubsProfileParameters() != null)
			{
				for (MESubsProfileParameter meSubsProfileParameter : meSubsProfile.getMeSubsProfileParameters())
				{
					// Parameters are converted without any link back to this profile.
					newParams.add(new SubscriptionProfileParam(meSubsProfileParameter));
				}
				setParams(newParams);
			}
		}

	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPluginName()
	{
		return pluginName;
	}

	public void setPluginName(String pluginName)
	{
		this.pluginName = pluginName;
	}

	public Set<EnhancedField> getEnhancedFields()
	{
		return enhancedFields;
	}

	public void setEnhancedFields(Set<EnhancedField> enhancedFields)
	{
		this.enhancedFields = enhancedFields;
	}

	public Set<SearchFieldCriteria> getSearchCriteria()
	{
		return searchCriteria;
	}

	public void setSearchCriteria(Set<SearchFieldCriteria> searchCriteria)
	{
		this.searchCriteria = searchCriteria;
	}

	public Set<SubscriptionProfileParam> getParams()
	{
		return params;
	}

	public void setParams(Set<SubscriptionProfileParam> params)
	{
		this.params = params;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * Returns an empty set when enhancedFields is null, which happens when the entity
	 * had no enhanced fields.
	 */
	public Set<IMetadataEnhancementField> getFields()
	{
		// A new set is built on each call, so changes to it never reach enhancedFields;
		// definitions that FieldDefinition.equals treats as equal collapse to one entry.
		Set<IMetadataEnhancementField> result = new HashSet<IMetadataEnhancementField>();
		if (this.getEnhancedFields() == null)
		{
			return result;
		}
		for (EnhancedField enhancedField : this.getEnhancedFields())
		{
			result.add(enhancedField.getFieldDefinition());
		}
		return result;
	}

	public MESubsProfile toMESubsProfile()
	{
		// Created first so every child entity below can point back at it.
		MESubsProfile result = new MESubsProfile();
		result.setId(this.getId());
		result.setName(this.getName());
		result.setPluginName(this.getPluginName());
		if (this.getSearchCriteria() != null)
		{
			Set<MEIdentifierCriteria> meIdentifierCriterias = new HashSet<MEIdentifierCriteria>();
			for (SearchFieldCriteria criteria : this.getSearchCriteria())
			{
				MEIdentifierCriteria meIdentifierCriteria = criteria.toMEIdentifierCriteria();
				meIdentifierCriteria.setMeSubsProfile(result);
				// Requires each criterion to produce a field definition, otherwise this call
				// throws a NullPointerException.
				meIdentifierCriteria.getMeFieldDefinition().setMeSubsProfile(result);
				meIdentifierCriterias.add(meIdentifierCriteria);
			}
			result.setMeIdentifierCriterias(meIdentifierCriterias);
		}
		if (this.getEnhancedFields() != null)
		{
			Set<MEEnhancedField> meEnhancedFields = new HashSet<MEEnhancedField>();
			for (EnhancedField enhancedField : this.getEnhancedFields())
			{
				MEEnhancedField meEnhancedField = enhancedField.toMEEnhancedField();
				meEnhancedField.setMeSubsProfile(result);
				// Requires each enhanced field to hold a FieldDefinition: toMEEnhancedField leaves
				// the entity's definition null when it has none, and this call would then throw a
				// NullPointerException.
				meEnhancedField.getMeFieldDefinition().setMeSubsProfile(result);
				meEnhancedFields.add(meEnhancedField);
			}
			result.setMeEnhancedFields(meEnhancedFields);
		}
		if (this.getParams() != null)
		{
			Set<MESubsProfileParameter> meSubsProfileParameters = new HashSet<MESubsProfileParameter>();
			for (SubscriptionProfileParam parameter : this.getParams())
			{
				// Each parameter entity is built field by field, copying id, name and value and
				// linking it to the new profile.
				MESubsProfileParameter meSubsProfileParameter = new MESubsProfileParameter();
				meSubsProfileParameter.setMeSubsProfile(result);
				meSubsProfileParameter.setId(parameter.getId());
				meSubsProfileParameter.setName(parameter.getName());
				meSubsProfileParameter.setValue(parameter.getValue());
				meSubsProfileParameters.add(meSubsProfileParameter);
			}
			result.setMeSubsProfileParameters(meSubsProfileParameters);
		}
		return result;
	}

	public static SubscriptionProfile toSubscriptionProfile(MESubsProfile meSubsProfile)
	{
		// Returns null for a null entity, whereas the constructor would give an instance with
		// every field null.
		SubscriptionProfile result = null;
		if (meSubsProfile != null)
		{
			result = new SubscriptionProfile(meSubsProfile);
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Covers all six fields, matching equals, so modifying any of the three sets changes the
		// hash; a profile should not be changed while held in a hash-based collection.
		result = prime * result + ((enhancedFields == null) ? 0 : enhancedFields.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((params == null) ? 0 : params.hashCode());
		result = prime * result + ((pluginName == null) ? 0 : pluginName.hashCode());
		result = prime * result + ((searchCriteria == null) ? 0 : searchCriteria.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		return "SubscriptionProfile [id=" + id + ", name=" + name + ", pluginName=" + pluginName + ", enhancedFields="
				+ enhancedFields + ", searchCriteria=" + searchCriteria + ", params=" + params + "]";
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof SubscriptionProfile))
			return false;
		SubscriptionProfile other = (SubscriptionProfile) obj;
		// Null and empty sets are not equal here, so a profile built from an entity whose
		// collection is empty differs from one built from an entity whose collection is null.
		if (enhancedFields == null)
		{
			if (other.enhancedFields != null)
				return false;
		}
		else if (!enhancedFields.equals(other.enhancedFields))
			return false;
		if (id == null)
		{
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		if (params == null)
		{
			if (other.params != null)
				return false;
		}
		else if (!params.equals(other.params))
			return false;
		if (pluginName == null)
		{
			if (other.pluginName != null)
				return false;
		}
		else if (!pluginName.equals(other.pluginName))
			return false;
		if (searchCriteria == null)
		{
			if (other.searchCriteria != null)
				return false;
		}
		else if (!searchCriteria.equals(other.searchCriteria))
			return false;
		return true;
	}

}
