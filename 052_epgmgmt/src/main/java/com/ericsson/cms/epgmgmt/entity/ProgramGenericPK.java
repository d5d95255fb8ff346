/*
 * Composite embeddable key of PROGRAM_GENERIC made of provider id, program id, asset and name. A
 * row is one asset/name entry of a program. Besides the no-argument constructor it has one that
 * sets all four fields. equals and hashCode use all four fields through the commons-lang builders.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Key of a PROGRAM_GENERIC row: one asset/name entry of a program of a provider.
 */
@Embeddable
public class ProgramGenericPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "PROVIDER_ID")
	private Long providerId;

	@Column(name = "PROGRAM_ID")
	private String programId;

	@Column(name = "ASSET")
	private String asset;

	@Column(name = "NAME")
	private String name;

	/**
	 * JPA needs a no-argument constructor for an embeddable, and declaring the four-argument one
	 * removes the implicit default.
	 */
	public ProgramGenericPK() {
	}

	/**
	 * The arguments follow the column order provider, program, asset, name. The last three are all
	 * Strings, so the compiler does not catch them being swapped.
	 */
	public ProgramGenericPK(Long providerId, String programId, String asset, String name) {
		this.providerId = providerId;
		this.programId = programId;
		this.asset = asset;
		this.name = name;
	}

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getAsset() {
		return asset;
	}

	public void setAsset(String asset) {
		this.asset = asset;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProgramGenericPK)) {
			return false;
		}
		ProgramGenericPK other = (ProgramGenericPK) o;
		// All four fields must match. A null field equals only null, so a key whose asset is null
		// does not match one whose asset is empty text.
		return new EqualsBuilder().append(providerId, other.providerId).append(programId, other.programId)
				.append(asset, other.asset).append(name, other.name).isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal keys hash alike.
		return new HashCodeBuilder().append(providerId).append(programId).append(asset).append(name).toHashCode();
	}
}
