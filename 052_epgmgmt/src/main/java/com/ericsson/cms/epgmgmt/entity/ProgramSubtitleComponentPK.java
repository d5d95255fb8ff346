/*
 * Composite key for a program's subtitle component: a provider id, a program id of up to 100
 * characters and a tla of up to 600 characters. Equality and hashing cover all three parts.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Embeddable
public class ProgramSubtitleComponentPK implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the provider id in ProgramPK and ProgramRatingPK, this one is held as a String, so
	 * callers pass it without numeric conversion.
	 */
	@Column(name = "PROVIDER_ID")
	private String providerId;

	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;

	@Column(name = "TLA", length = 600)
	private String tla;

	public ProgramSubtitleComponentPK() {
	}

	public ProgramSubtitleComponentPK(String providerId, String programId, String tla) {
		this.providerId = providerId;
		this.programId = programId;
		this.tla = tla;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getTla() {
		return tla;
	}

	public void setTla(String tla) {
		this.tla = tla;
	}

	@Override
	public int hashCode() {
		// The hash takes provider id, program id and tla in that order; reordering them would
		// change hash values but not equality.
		return (new HashCodeBuilder(17, 31)).append(this.providerId).append(this.programId).append(this.tla).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

}
