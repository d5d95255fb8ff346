/*
 * Reduces a tracking site–title link to its two ids at construction, giving an immutable
 * serializable value that hashes and compares by those ids.
 */
package com.ericsson.cms.sites.core.proxy;

import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;

import java.io.Serializable;

public class TrackingSiteTitleProxy implements Serializable {

	private static final long serialVersionUID = 1881274469745917682L;
	
	private final int siteId;
	private final long titleId;
	
	/**
	 * This fails with NullPointerException if the argument, its tracking site or its title is
	 * null.
	 */
	public TrackingSiteTitleProxy(TrackingSiteTitle tst) {
		this.siteId = tst.getTrackingSite().getId();
		this.titleId = tst.getTitle().getId();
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
		// Site id 1 and title id 2 give (17*31+1)*31 + 2 = 16370; equal id pairs always hash
		// alike, as equals requires.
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
		if (getClass() != obj.getClass())
			return false;
		TrackingSiteTitleProxy other = (TrackingSiteTitleProxy) obj;
		if (siteId != other.siteId || titleId != other.titleId)
			return false;
		return true;
	}
}
