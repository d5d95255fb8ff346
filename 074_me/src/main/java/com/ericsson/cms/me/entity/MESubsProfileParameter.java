/*
 * Holds one named plug-in parameter value for a profile. It is linked through PROFILE_ID as the
 * owning side of the profile's meSubsProfileParameters set and is loaded eagerly with it. Equality
 * and hash use the id, name and value and never the profile.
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
 * The persistent class for the ME_SUBS_PROFILE_PARAMETER database table: a named plug-in
 * parameter value of a profile.
 */
@Entity
@Table(name="ME_SUBS_PROFILE_PARAMETER")
public class MESubsProfileParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name="ME_SUBS_PROFILE_PARAMETER_ID_GENERATOR", sequenceName="ME_SUBS_PROFILE_PARAMETER_SEQ")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ME_SUBS_PROFILE_PARAMETER_ID_GENERATOR")
	private Long id;

	@Column(name="NAME")
	private String name;

	/**
	 * Values take up to 4000 characters, while the name keeps the JPA default of 255.
	 */
	@Column(name="VALUE", length=4000)
	private String value;

	/**
	 * There is no cascade on this side, so saving a parameter does not save its profile. The
	 * profile's own set does cascade to its parameters.
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name="PROFILE_ID")
	private MESubsProfile meSubsProfile;

	public MESubsProfileParameter() {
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

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public MESubsProfile getMeSubsProfile() {
		return this.meSubsProfile;
	}

	public void setMeSubsProfile(MESubsProfile meSubsProfile) {
		this.meSubsProfile = meSubsProfile;
	}

	@Override
	public String toString() {
		return "MESubsProfileParameter [id=" + id + ", name=" + name + ", value=" + value + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The id takes part in the hash, so two unsaved parameters with the same name and value
		// are equal, and a profile's set keeps only one of them. A saved parameter and an unsaved
		// copy of it are not equal.
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + (value == null ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MESubsProfileParameter))
			return false;
		MESubsProfileParameter other = (MESubsProfileParameter) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (name == null ? other.name == null : name.equals(other.name))
				&& (value == null ? other.value == null : value.equals(other.value));
	}
}
