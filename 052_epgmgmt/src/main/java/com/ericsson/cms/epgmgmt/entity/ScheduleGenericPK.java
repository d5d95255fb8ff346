/*
 * Composite embeddable key of SCHEDULE_GENERIC made of provider id, schedule id, asset and name. A
 * row is one asset/name entry of a schedule. It has a no-argument constructor and one that sets
 * all four fields. equals and hashCode use all four fields through the commons-lang builders.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Key of a SCHEDULE_GENERIC row: one asset/name entry of a schedule of a provider.
 */
@Embeddable
public class ScheduleGenericPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "PROVIDER_ID")
	private Long providerId;

	@Column(name = "SCHEDULE_ID")
	private String scheduleId;

	@Column(name = "ASSET")
	private String asset;

	@Column(name = "NAME")
	private String name;

	/**
	 * Needed by JPA, because the four-argument constructor below removes the implicit one.
	 */
	public ScheduleGenericPK() {
	}

	/**
	 * The argument order is provider, schedule, asset, name. The three String arguments can be
	 * swapped without any compiler error.
	 */
	public ScheduleGenericPK(Long providerId, String scheduleId, String asset, String name) {
		this.providerId = providerId;
		this.scheduleId = scheduleId;
		this.asset = asset;
		this.name = name;
	}

	public Long getProviderId() {
		return providerId;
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
		if (!(o instanceof ScheduleGenericPK)) {
			return false;
		}
		ScheduleGenericPK other = (ScheduleGenericPK) o;
		// Every field must match; two nulls count as equal.
		return new EqualsBuilder().append(providerId, other.providerId).append(scheduleId, other.scheduleId)
				.append(asset, other.asset).append(name, other.name).isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal keys hash alike.
		return new HashCodeBuilder().append(providerId).append(scheduleId).append(asset).append(name).toHashCode();
	}
}
