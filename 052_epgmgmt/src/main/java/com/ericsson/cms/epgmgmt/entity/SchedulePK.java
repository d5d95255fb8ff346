/*
 * Composite key of a Schedule: a numeric provider id and a string schedule id, embedded in the
 * entity. equals and hashCode both depend only on these two fields, so keys built separately with
 * the same values match as the same row.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Embeddable
public class SchedulePK implements Serializable {
	private static final long serialVersionUID = 5502208818669416310L;

	@Column(name = "PROVIDER_ID")
	private Long providerId;

	@Column(name = "SCHEDULE_ID")
	private String scheduleId;

	public SchedulePK() {
	}

	public SchedulePK(Long providerId, String scheduleId) {
		this.providerId = providerId;
		this.scheduleId = scheduleId;
	}

	/**
	 * Parses the provider id with Long.valueOf. For example, "42" becomes 42L, while a null or
	 * non-numeric string throws NumberFormatException.
	 */
	public SchedulePK(String providerId, String scheduleId) {
		this(Long.valueOf(providerId), scheduleId);
	}

	public Long getProviderId() {
		return this.providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}


	public String getScheduleId() {
		return scheduleId;
	}

	
	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	@Override
	public int hashCode() {
		// Combines the two key fields in a fixed order. Any new field is picked up by the
		// reflection-based equals automatically, but it must also be appended here to keep the two
		// consistent.
		return new HashCodeBuilder(17, 31).append(providerId).append(scheduleId).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares every non-static, non-transient field by reflection and returns false for null
		// or an unrelated class.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

}
