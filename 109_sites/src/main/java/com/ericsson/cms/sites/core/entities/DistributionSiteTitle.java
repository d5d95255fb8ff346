/*
 * Records the distribution state of one title on one distribution site: its status, when that
 * status last changed, the title version sent, and a failure detail stored as a
 * DistributionStatusDetail ordinal with a reason text. setStatus stamps the time and clears the
 * failure info for any status but FAILED, so the failure info has to be written after the status,
 * as the three-argument reason constructor does. isDistributionStatusChanged compares a proposed
 * status and DistributionFailureInfo with the stored ones. Equality and hashing use the id alone
 * and fall back to object identity while the id is null.
 */
package com.ericsson.cms.sites.core.entities;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DistributionSiteTitle implements Serializable {
	private final static Logger logger = Logger.getLogger(DistributionSiteTitle.class);
	private static final long serialVersionUID = 1L;
	private Long id;
	private Title title;
	private DistributionSite distributionSite;
	private DistributionStatus status;
	/**
	 * Written only through setStatus, which stores the current time; its setter is private.
	 */
	private Date statusUpdatedTime;
	private String distributedVersion;
	/**
	 * Ordinal of a DistributionStatusDetail; it is 0 (NONE) by default and after clearFailureInfo.
	 */
	private int statusDetail;
	private String failureReason;
	
	public DistributionSiteTitle() {
	}
	
	public DistributionSiteTitle(DistributionSite distSite, Title title, DistributionStatus status) {
		this.setDistributionSite(distSite);
		this.setTitle(title);
		this.setStatus(status);
	}
	
	/**
	 * Builds a failed record: setStatus(FAILED) keeps the failure info and the reason is set
	 * afterwards, so the reason survives while statusDetail stays 0 (NONE).
	 */
	public DistributionSiteTitle(DistributionSite distSite, Title title, String failureReason) {
		this(distSite, title, DistributionStatus.FAILED);
		this.setFailureReason(failureReason);
	}
	
	public Long getId() {
		return this.id;
	}	
	
	public void setId(Long id) {
		this.id = id;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public DistributionSite getDistributionSite() {
		return distributionSite;
	}

	public void setDistributionSite(DistributionSite distributionSite) {
		this.distributionSite = distributionSite;
	}

	public DistributionStatus getStatus() {
		return status;
	}

	/**
	 * Any status other than FAILED resets detail and reason, e.g. going from FAILED to IN_PROGRESS
	 * drops the old reason; FAILED keeps them. The time is refreshed even when the status is
	 * unchanged.
	 */
	public void setStatus(DistributionStatus status) {
		this.status = status;
        if (status != DistributionStatus.FAILED) {
        	clearFailureInfo();
        }

        this.setStatusUpdatedTime(new Date());
	}
	public Date getStatusUpdatedTime() {
		return statusUpdatedTime;
	}
	
	private void setStatusUpdatedTime(Date statusUpdatedTime) {
		this.statusUpdatedTime = statusUpdatedTime;
	}
	
	public String getDistributedVersion() {
		return distributedVersion;
	}

	public void setDistributedVersion(String distributedVersion) {
		this.distributedVersion = distributedVersion;
	}
	
	/**
	 * True only when a version was distributed and it differs from the title's current one. For
	 * example, distributed "3" against title version "4" gives true, no distributed version gives
	 * false, and a missing title gives true when a version was distributed.
	 */
	public boolean isChangedAfterDistribution() {
		String version = this.getTitle() != null ? this.getTitle().getVersion() : null;
		return this.getDistributedVersion() != null && !this.getDistributedVersion().equals(version);
	}
	
	public int getStatusDetail() {
		return statusDetail;
	}

	public void setStatusDetail(int statusDetail) {
		this.statusDetail = statusDetail;
	}
	
	public String getFailureReason() {
	    return failureReason;
	}
	
	public void setFailureReason(String failureReason) {
	    this.failureReason = failureReason;
	}
	
	public void clearFailureInfo() {
		this.statusDetail = DistributionStatusDetail.NONE.ordinal();
		this.failureReason = null;		
	}

	/**
	 * Copies detail and reason without touching the status; a null failureInfo or null detail
	 * throws NullPointerException.
	 */
	public void updateDistributionFailureInfo(DistributionFailureInfo failureInfo) {
		this.statusDetail = failureInfo.getFailureDetail().ordinal();
		this.failureReason = failureInfo.getFailureReason();
	}
	
	/**
	 * While FAILED, a new detail or reason counts as a change even when the new status is FAILED
	 * again; from any other status only the status is compared. For example, FAILED with reason
	 * "a" against FAILED with "b" gives true, but IN_PROGRESS against IN_PROGRESS with a new
	 * reason gives false. failureInfo must not be null, because its detail is read before any
	 * status check.
	 */
	public boolean isDistributionStatusChanged(DistributionStatus newStatus, DistributionFailureInfo failureInfo) {
		int newDetail = failureInfo.getFailureDetail().ordinal();
		String newFailureReason = failureInfo.getFailureReason();
		String msg = String.format("checking status changed: %s -> %s, %d -> %d, '%s' -> '%s'",
				status, newStatus, statusDetail, newDetail, failureReason, newFailureReason);
		logger.debug(msg);
		if (status == DistributionStatus.FAILED) {
			boolean statusChanged = (newStatus != DistributionStatus.FAILED);
			boolean detailChanged = (this.statusDetail != newDetail);
			boolean failureReasonChanged = !StringUtils.equals(this.failureReason, newFailureReason);
			return statusChanged || detailChanged || failureReasonChanged;
		} else {
			return (status != newStatus);
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Uses the id's hash when set and the identity hash otherwise, matching equals, which
		// treats records without an id as equal only to themselves.
		return prime + ((id == null) ? super.hashCode() : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DistributionSiteTitle)) {
			return false;
		}
		// Without an id no other object is equal, not even one with the same site and title.
		if (id == null) {
			return false;
		}

		return id.equals(((DistributionSiteTitle) obj).id);
	}

    @Override
    public String toString() {
        // Needs both site and title set; a null one throws NullPointerException.
        return distributionSite.getId() + " | " + title.getId() + " | " + status;
    }

}
