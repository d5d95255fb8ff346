/*
 * Identifies a distribution or tracking site title only by the site id and title id copied from
 * the entity at construction. Two instances are equal, and hash alike, exactly when both ids
 * match, whichever entity type built them.
 */
package com.ericsson.cms.sites.core.proxy;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;

import java.io.Serializable;

/**
 * This class implemented as a proxy class. 
 * It identifies a site title by its site id and title id.
 */
public class SiteTitleProxy implements Serializable {
	private static final long serialVersionUID = 8652391403815479318L;
	private final int siteId;
	private final long titleId;

	/**
	 * Both constructors read the ids through chained getters, so an entity without its site or
	 * title fails here.
	 */
	public SiteTitleProxy(DistributionSiteTitle dstTitle) {
		this.siteId = dstTitle.getDistributionSite().getId();
		this.titleId = dstTitle.getTitle().getId();
	}

	public SiteTitleProxy(TrackingSiteTitle trackingTitle) {
		this.siteId = trackingTitle.getTrackingSite().getId();
		this.titleId = trackingTitle.getTitle().getId();
	}
	
	/**
	 * @return the siteId
	 */
	public int getSiteId() {
		return siteId;
	}

	/**
	 * @return the titleId
	 */
	public long getTitleId() {
		return titleId;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + siteId;
		// Example: siteId 2 and titleId 5 give 31*(31*17+2)+5 = 16404.
		result = prime * result + Long.valueOf(titleId).hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class comparison, so a subclass instance never equals this one.
		if (getClass() != obj.getClass())
			return false;
		SiteTitleProxy other = (SiteTitleProxy) obj;
		if (siteId == other.siteId && titleId == other.titleId)
			return true;
		return false;
	}
	
}
