package com.ericsson.cms.search.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The statuses of a site title: at its distribution site, and at each of its tracking sites.
 */
public class SiteStatusCollection {

	/**
	 * The status at the distribution site.
	 */
	public static class DistributionSiteStatusEntry {
		public int siteId;
		public String status;
		public Date statusUpdatedTime;
		public int statusDetail;
		public String failureReason;
	}

	/**
	 * The status at one tracking site.
	 */
	public static class TrackingSiteStatusEntry {
		public int siteId;
		public String status;
		public Date statusUpdatedTime;
	}

	private DistributionSiteStatusEntry distributionSiteStatus;
	private final List<TrackingSiteStatusEntry> trackingSiteStatuses = new ArrayList<TrackingSiteStatusEntry>();

	public void setDistributionStatus(int siteId, String status, Date statusUpdatedTime, int statusDetail) {
		setDistributionStatus(siteId, status, statusUpdatedTime, statusDetail, null);
	}

	public void setDistributionStatus(int siteId, String status, Date statusUpdatedTime, int statusDetail,
			String failureReason) {
		DistributionSiteStatusEntry e = new DistributionSiteStatusEntry();
		e.siteId = siteId;
		e.status = status;
		e.statusUpdatedTime = statusUpdatedTime;
		e.statusDetail = statusDetail;
		e.failureReason = failureReason;
		distributionSiteStatus = e;
	}

	public void addTrackingSiteStatus(int siteId, String status, Date statusUpdatedTime) {
		TrackingSiteStatusEntry e = new TrackingSiteStatusEntry();
		e.siteId = siteId;
		e.status = status;
		e.statusUpdatedTime = statusUpdatedTime;
		trackingSiteStatuses.add(e);
	}

	/**
	 * @return the distribution site status, or null when none was set
	 */
	public DistributionSiteStatusEntry getDistributionSiteStatus() {
		return distributionSiteStatus;
	}

	public List<TrackingSiteStatusEntry> getTrackingSiteStatuses() {
		return trackingSiteStatuses;
	}
}
