/*
 * Composite key for series attributes: provider id, program id and attribute type, all held as
 * strings. Two keys with the same three values are equal and hash alike, so each program has at
 * most one row per attribute type.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Embeddable
public class ScheduleSeriesAttributePK implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Held as a String here, while SchedulePK holds the same column name as a Long.
	 */
	@Column(name = "PROVIDER_ID")
	private String providerId;

	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;

	@Column(name = "ATTRIBUTE_TYPE", length = 600)
	private String attributeType;

	public ScheduleSeriesAttributePK() {
	}

	public ScheduleSeriesAttributePK(String providerId, String programId, String attributeType) {
		this.providerId = providerId;
		this.programId = programId;
		this.attributeType = attributeType;
	}

	public String getProviderId() {
		return this.providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProgramId() {
		return this.programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getAttributeType() {
		return this.attributeType;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}
	
	@Override
	public int hashCode() {
		// Hashes all three key parts in a fixed order. A field added to the class must be appended
		// here as well, because equals picks it up through reflection.
		return new HashCodeBuilder(17, 31).append(providerId).append(programId).append(attributeType).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Reflection-based comparison of all non-static, non-transient fields. Returns false for
		// null or an unrelated class.
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
