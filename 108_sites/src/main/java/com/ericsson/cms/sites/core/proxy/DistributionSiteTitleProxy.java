/*
 * Holds a distribution site–title link as just its two ids, copied once at construction, so the
 * value can be serialized, hashed and compared by id alone.
 */
package com.ericsson.cms.sites.core.proxy;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;

import java.io.Serializable;

public class DistributionSiteTitleProxy implements Serializable {

	private static final long serialVersionUID = 8652391403815479318L;
	
	private final int siteId;
	private final long titleId;
	
	/**
	 * The argument, its site and its title must all be non-null, or this throws
	 * NullPointerException.
	 */
	public DistributionSiteTitleProxy(DistributionSiteTitle dst) {
		this.siteId = dst.getDistributionSite().getId();
		this.titleId = dst.getTitle().getId();
	}
	
	public int getSiteId() {
		return siteId;
	}

	public long getTitleId() {
		return titleId;
	}
	
	@Override
	public int hashCode() {
		int hash = 17;
		hash = (hash * 31) + siteId;
		hash = (hash * 31) + Long.valueOf(titleId).hashCode();
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an instance of a subclass never equals this one.
		if (getClass() != obj.getClass())
			return false;
		DistributionSiteTitleProxy other = (DistributionSiteTitleProxy) obj;
		if (siteId != other.siteId || titleId != other.titleId)
			return false;
		return true;
	}
}
