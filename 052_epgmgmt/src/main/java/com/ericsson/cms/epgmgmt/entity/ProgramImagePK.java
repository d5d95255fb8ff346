/*
 * Composite embeddable key of PROGRAM_IMAGE made of provider id, program id and image id. A row is
 * one image of one program. It has only the implicit no-argument constructor, so callers fill it
 * through the setters. equals and hashCode cover all three fields through the commons-lang
 * builders.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Key of a PROGRAM_IMAGE row: one image of a program of a provider.
 */
@Embeddable
public class ProgramImagePK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "PROVIDER_ID")
	private Long providerId;

	@Column(name = "PROGRAM_ID")
	private String programId;

	@Column(name = "IMAGE_ID")
	private String imageId;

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

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	@Override
	public boolean equals(Object o) {
		// Null and unrelated types give false before the cast.
		if (!(o instanceof ProgramImagePK)) {
			return false;
		}
		ProgramImagePK other = (ProgramImagePK) o;
		return new EqualsBuilder().append(providerId, other.providerId).append(programId, other.programId)
				.append(imageId, other.imageId).isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. A field changed after the key was used in a hash map or
		// set leaves the key unfindable there.
		return new HashCodeBuilder().append(providerId).append(programId).append(imageId).toHashCode();
	}
}
