/*
 * Links a subscription profile to one field definition that the profile wants filled. The
 * definition is reached through FIELD_ID and the profile through PROFILE_ID, and both are loaded
 * eagerly. Only the definition side cascades. Equality and hash use the id and the field
 * definition and never the profile.
 */
package com.ericsson.cms.me.entity;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the ME_ENHANCED_FIELD database table: a field a profile asks the
 * provider to fill.
 */
@Entity
@Table(name="ME_ENHANCED_FIELD")
public class MEEnhancedField implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name="ME_ENHANCED_FIELD_ID_GENERATOR", sequenceName="ME_ENHANCED_FIELD_SEQ")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ME_ENHANCED_FIELD_ID_GENERATOR")
	private Long id;

	/**
	 * Cascade ALL means that persisting, merging or removing this row does the same to its field
	 * definition. That definition row is also held in a profile's meFieldDefinitions set.
	 */
	@ManyToOne(fetch=FetchType.EAGER, cascade=CascadeType.ALL)
	@JoinColumn(name="FIELD_ID")
	private MEFieldDefinition meFieldDefinition;

	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name="PROFILE_ID")
	private MESubsProfile meSubsProfile;

	public MEEnhancedField() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public MEFieldDefinition getMeFieldDefinition() {
		return this.meFieldDefinition;
	}

	public void setMeFieldDefinition(MEFieldDefinition meFieldDefinition) {
		this.meFieldDefinition = meFieldDefinition;
	}

	public MESubsProfile getMeSubsProfile() {
		return this.meSubsProfile;
	}

	public void setMeSubsProfile(MESubsProfile meSubsProfile) {
		this.meSubsProfile = meSubsProfile;
	}

	@Override
	public String toString() {
		return "MEEnhancedField [id=" + id + ", fieldDef=" + meFieldDefinition + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With both the id and the definition null, the result is 31 * (31 * 1 + 0) + 0 = 961. The
		// id stays null until the sequence supplies it, so a new instance gets a different hash
		// once it is first persisted.
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (meFieldDefinition == null ? 0 : meFieldDefinition.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MEEnhancedField))
			return false;
		MEEnhancedField other = (MEEnhancedField) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (meFieldDefinition == null ? other.meFieldDefinition == null
						: meFieldDefinition.equals(other.meFieldDefinition));
	}
}
