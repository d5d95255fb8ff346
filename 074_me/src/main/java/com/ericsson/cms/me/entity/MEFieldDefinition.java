/*
 * Stores one field of a plug-in mapping for a profile: its name, metadata path, data type and
 * end-point mapping text. The owning profile is a lazy many-to-one on PROFILE_ID, the inverse side
 * of the profile's meFieldDefinitions set. MEEnhancedField rows point here through FIELD_ID.
 * Equality compares the five plain columns with a null-safe helper, so two rows with the same id
 * and text are equal whatever their profile.
 */
package com.ericsson.cms.me.entity;

import java.io.Serializable;

import javax.persistence.Column;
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
 * The persistent class for the ME_FIELD_DEFINITION database table: a field of the plug-in's
 * mapping (name, metadata path, data type, end-point mapping) used by a profile.
 */
@Entity
@Table(name="ME_FIELD_DEFINITION")
public class MEFieldDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name="ME_FIELD_DEFINITION_ID_GENERATOR", sequenceName="ME_FIELD_DEFINITION_SEQ")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ME_FIELD_DEFINITION_ID_GENERATOR")
	private Long id;

	@Column(name="NAME")
	private String name;

	/**
	 * The path and mapping columns hold up to 1000 characters, while name and data type keep the
	 * JPA default length of 255.
	 */
	@Column(name="PATH", length=1000)
	private String path;

	@Column(name="DATATYPE")
	private String datatype;

	@Column(name="MAPPING", length=1000)
	private String mapping;

	/**
	 * This link is lazy, unlike the eager profile links in MEEnhancedField and
	 * MESubsProfileParameter, so the profile row is read only when this value is first used.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="PROFILE_ID")
	private MESubsProfile meSubsProfile;

	public MEFieldDefinition() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDatatype() {
		return this.datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getMapping() {
		return this.mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	public MESubsProfile getMeSubsProfile() {
		return this.meSubsProfile;
	}

	public void setMeSubsProfile(MESubsProfile meSubsProfile) {
		this.meSubsProfile = meSubsProfile;
	}

	@Override
	public String toString() {
		// The text also leaves out the profile, so printing a definition never touches the lazy
		// association.
		return "MEFieldDefinition [id=" + id + ", name=" + name + ", path=" + path + ", datatype=" + datatype
				+ ", mapping=" + mapping + "]";
	}

	/**
	 * The profile is left out, as in MEIdentifierCriteria.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + (path == null ? 0 : path.hashCode());
		result = prime * result + (datatype == null ? 0 : datatype.hashCode());
		result = prime * result + (mapping == null ? 0 : mapping.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MEFieldDefinition))
			return false;
		MEFieldDefinition other = (MEFieldDefinition) obj;
		return eq(id, other.id) && eq(name, other.name) && eq(path, other.path) && eq(datatype, other.datatype)
				&& eq(mapping, other.mapping);
	}

	/**
	 * Null-safe comparison: two nulls are equal, a null and a value are not, and otherwise the
	 * first value's own equals decides.
	 */
	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
