/*
 * Holds one title copy's distribution state on one distribution site: the copy, its master title
 * id, the status and the time it last changed, the distributed version, and a failure detail and
 * reason. setStatus keeps the failure fields in line with the status. isDistributionStatusChanged
 * tells callers whether a new status and failure info would alter what is stored. equals and
 * hashCode rest on the persistent id alone.
 */
package com.ericsson.cms.sites.core.entities;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DistributionSiteTitle implements Serializable {
	/**
	 * Wraps the log4j logger in TitleWoContextLogger.
	 */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DistributionSiteTitle.class));
	private static final long serialVersionUID = 1L;

	private Long id;
	private Title title;
	private Long masterTitleId;
	private DistributionSite distributionSite;
	private DistributionStatus status;
	private Date statusUpdatedTime;
	private String distributedVersion;
	private int statusDetail;
	private String failureReason;

	public DistributionSiteTitle() {

	}

	/**
	 * title must not be null, since its original id becomes masterTitleId; setStatus also stamps
	 * the update time and, for any status but FAILED, clears failure info.
	 */
	public DistributionSiteTitle(DistributionSite distSite, Title title, DistributionStatus status) {
		this.setDistributionSite(distSite);
		this.setTitle(title);
        this.setStatus(status);
        this.setMasterTitleId(title.getOriginalId());
	}

	/**
	 * FAILED does not clear failure info, so the reason set after the delegated call survives;
	 * statusDetail is left untouched.
	 */
	public DistributionSiteTitle(DistributionSite distSite, Title title, String errorMessage) {
		this(distSite, title, DistributionStatus.FAILED);
		this.setFailureReason(errorMessage);
	}

	public Long getId() {
		return id;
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

	public Long getMasterTitleId() {
		return masterTitleId;
	}

	public void setMasterTitleId(Long masterTitleId) {
		this.masterTitleId = masterTitleId;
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
	 * Any status other than FAILED wipes statusDetail and failureReason, so set the failure reason
	 * after setting FAILED. Every call refreshes the timestamp, even when the status is unchanged.
	 */
	public void setStatus(DistributionStatus status) {
		this.status = status;
		if (status != DistributionStatus.FAILED) {
			clearFailureInfo();
		}
		setStatusUpdatedTime(new Date());
	}

	public Date getStatusUpdatedTime() {
		return statusUpdatedTime;
	}

	/**
	 * Private, so the timestamp moves only through setStatus.
	 */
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
     * False when no version was ever recorded; otherwise true whenever the title's version
     * differs, e.g. distributed "3" against current "4", or when the title is null.
     */
    public boolean isChangedAfterDistribution() {
        String version = getTitle() != null ? getTitle().getVersion() : null;
        return getDistributedVersion() != null && !getDistributedVersion().equals(version);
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

	/**
	 * Stores the ordinal of NONE, so detail values depend on DistributionStatusDetail's
	 * declaration order.
	 */
	public void clearFailureInfo() {
		statusDetail = DistributionStatusDetail.NONE.ordinal();
		failureReason = null;
	}

	/**
	 * Leaves the status untouched; failureInfo and its failure detail must be non-null.
	 */
	public void updateDistributionFailureInfo(DistributionFailureInfo failureInfo) {
		statusDetail = failureInfo.getFailureDetail().ordinal();
		failureReason = failureInfo.getFailureReason();
	}

	/**
	 * failureInfo is read before any branch, so it must be non-null even when only the status
	 * matters. From FAILED, a change in status, detail or reason counts, so FAILED detail 2 "x"
	 * against FAILED detail 2 "y" is a change. From any other status only the status is compared,
	 * so detail and reason are ignored.
	 */
	public boolean isDistributionStatusChanged(DistributionStatus newStatus, DistributionFailureInfo failureInfo) {
		int newDetail = failureInfo.getFailureDetail().ordinal();
		String newFailureReason = failureInfo.getFailureReason();
		String msg = String.format("checking status changed: %s -> %s, %d -> %d, '%s' -> '%s'", status, newStatus,
				statusDetail, newDetail, failureReason, newFailureReason);
		logger.debug(msg);

		if (status == DistributionStatus.FAILED) {
			boolean statusChanged = newStatus != DistributionStatus.FAILED;
			boolean detailChanged = statusDetail != newDetail;
			boolean failureReasonChanged = !StringUtils.equals(failureReason, newFailureReason);
			return statusChanged || detailChanged || failureReasonChanged;
		} else {
			return status != newStatus;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// With no id yet, the hash comes from object identity, so it changes once an id is
		// assigned; assign the id before putting the entity in a hashed collection.
		return prime + ((id == null) ? super.hashCode() : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DistributionSiteTitle))
			return false;
		// Two distinct instances without ids are never equal; instanceof lets subclass instances
		// match on id.
		if (id == null)
			return false;
		return id.equals(((DistributionSiteTitle) obj).id);
	}

	@Override
	public String toString() {
		// Requires both distributionSite and title to be non-null.
		return distributionSite.getId() + " | " + title.getId() + " | " + status;
	}
}
