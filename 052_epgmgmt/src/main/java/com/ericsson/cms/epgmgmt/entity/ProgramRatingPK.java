/*
 * Composite key for a program rating: a provider id, a program id of up to 100 characters and an
 * authority of up to 200 characters, so one program can hold one rating per authority.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Embeddable
public class ProgramRatingPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "PROVIDER_ID")
	private Long providerId;

	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;

	@Column(name = "AUTHORITY", length = 200)
	private String authority;

	public ProgramRatingPK() {
	}

	public ProgramRatingPK(Long providerId, String programId, String authority) {
		this.providerId = providerId;
		this.programId = programId;
		this.authority = authority;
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

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	@Override
	public int hashCode() {
		// Hashes all three parts in order; a null part is allowed and contributes a fixed value,
		// so a key can be hashed before it is fully populated.
		return (new HashCodeBuilder(17, 31)).append(this.providerId).append(this.programId).append(this.authority)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares every instance field by reflection, and those are the same three fields
		// hashCode uses, which keeps the two methods consistent.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

}
