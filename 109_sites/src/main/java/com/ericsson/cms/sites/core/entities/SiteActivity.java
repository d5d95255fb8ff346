package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row of the site activity search: a site title's status on a site, when it last changed and
 * the title metadata values asked for, in the order of the search columns.
 */
public class SiteActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int siteId;
	private String siteName;
	private long titleId;
	private int status;
	private Date statusUpdatedTime;
	private List<String> titleMetadata = new ArrayList<String>();

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public long getTitleId() {
		return titleId;
	}

	public void setTitleId(long titleId) {
		this.titleId = titleId;
	}

	/**
	 * Ordinal of the DistributionStatus or TrackingStatus, by site type.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getStatusUpdatedTime() {
		return statusUpdatedTime;
	}

	public void setStatusUpdatedTime(Date statusUpdatedTime) {
		this.statusUpdatedTime = statusUpdatedTime;
	}

	public List<String> getTitleMetadata() {
		return titleMetadata;
	}

	public void addTitleMetadataField(String value) {
		titleMetadata.add(value);
	}
}
