package com.ericsson.cms.search.util;

import java.util.Date;

/**
 * A new status of a site title, to write into the indexed site title document.
 */
public class UpdateSiteStatusInfo {

	/**
	 * The kind of site the status is for.
	 */
	public enum SiteType {
		DISTRIBUTION, TRACKING
	}

	public SiteType siteType;
	public int siteId;
	public String status;
	public Date statusUpdatedTime;
	public int statusDetail;
	public String failureReason;

	/**
	 * The status of the title at its distribution site.
	 */
	public static UpdateSiteStatusInfo createDistributionSiteInfo(int siteId, String status, Date statusUpdatedTime,
			int statusDetail, String failureReason) {
		UpdateSiteStatusInfo info = new UpdateSiteStatusInfo();
		info.siteType = SiteType.DISTRIBUTION;
		info.siteId = siteId;
		info.status = status;
		info.statusUpdatedTime = statusUpdatedTime;
		info.statusDetail = statusDetail;
		info.failureReason = failureReason;
		return info;
	}

	/**
	 * The status of the title at one of its tracking sites.
	 */
	public static UpdateSiteStatusInfo createTrackingSiteInfo(int siteId, String status, Date statusUpdatedTime) {
		UpdateSiteStatusInfo info = new UpdateSiteStatusInfo();
		info.siteType = SiteType.TRACKING;
		info.siteId = siteId;
		info.status = status;
		info.statusUpdatedTime = statusUpdatedTime;
		return info;
	}
}
