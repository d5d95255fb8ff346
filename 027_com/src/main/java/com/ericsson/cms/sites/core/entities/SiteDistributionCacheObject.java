/*
 * Pairs a site title id with a distribution timeout taken from an alert delay period. Equality and
 * hashing use only the id, so two objects for the same site title match whatever their timeouts.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;

public class SiteDistributionCacheObject implements Serializable {

	Long siteTitleId; //cache key
	int distributionTimeout = 0; //cache TTL
	
	/**
	 * alertDelayPeriod is unboxed into the int field, so passing null throws NullPointerException.
	 */
	public SiteDistributionCacheObject(Long id, Integer alertDelayPeriod) {
		this.siteTitleId = id;
		this.distributionTimeout = alertDelayPeriod;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: a null id hashes to 31, otherwise the result is 31 plus id.hashCode().
		result = prime * result
				+ ((siteTitleId == null) ? 0 : siteTitleId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SiteDistributionCacheObject other = (SiteDistributionCacheObject) obj;
		if (siteTitleId == null) {
			if (other.siteTitleId != null)
				return false;
		} else if (!siteTitleId.equals(other.siteTitleId))
			return false;
		return true;
	}

	public Long getSiteTitleId() {
		return siteTitleId;
	}

	public void setSiteTitleId(Long siteTitleId) {
		this.siteTitleId = siteTitleId;
	}

	public int getDistributionTimeout() {
		return distributionTimeout;
	}

	public void setDistributionTimeout(int distributionTimeout) {
		this.distributionTimeout = distributionTimeout;
	}


}
