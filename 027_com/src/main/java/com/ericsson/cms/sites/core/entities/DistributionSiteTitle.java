/*
 * Links one Title to one DistributionSite together with a DistributionStatus, stamping the current
 * time on every status change. It also records the metadata version that was distributed, so edits
 * to the title made afterwards can be detected. Equality and hashing rest on the Long id alone.
 */
package com.ericsson.cms.sites.core.entities;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.Date;

public class DistributionSiteTitle implements Serializable {

    private Long id;
    private Title title;
    private DistributionSite distributionSite;
    private DistributionStatus status;
    private Date statusUpdatedTime;
    /**
     * version of metadata document when title processed by distribution plugin
     */
    private String distributedVersion;
    /**
     * Extra status information kept as a plain int, 0 unless set.
     */
    private int statusDetail = 0;
    
    public DistributionSiteTitle() {
    }

    /**
     * Goes through setStatus, so statusUpdatedTime is already stamped when construction finishes.
     */
    public DistributionSiteTitle(final DistributionSite distSite, final Title title, final DistributionStatus status) {
        setDistributionSite(distSite);
        setTitle(title);
        setStatus(status);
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

    public DistributionSite getDistributionSite() {
        return distributionSite;
    }

    public void setDistributionSite(DistributionSite distributionSite) {
        this.distributionSite = distributionSite;
    }

    public DistributionStatus getStatus() {
        return status;
    }

    public void setStatus(DistributionStatus status) {
        this.status = status;
        // Stamps the time on every call, even when the new status equals the old one.
        setStatusUpdatedTime(new Date());
    }

    public Date getStatusUpdatedTime() {
        return statusUpdatedTime;
    }

    /**
     * Private, so setStatus is the only way the timestamp moves.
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

    public boolean isChangedAfterDistribution() {
        String version = (getTitle() != null ? getTitle().getVersion() : null);
        // Example: distributed "3" and current "4" gives true, and distributed "3" with a null
        // title also gives true; a null distributedVersion always gives false.
        return (getDistributedVersion() != null && !getDistributedVersion().equals(version));
    }

    public int getStatusDetail() {
		return statusDetail;
	}

	public void setStatusDetail(int statusDetail) {
		this.statusDetail = statusDetail;
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        // Falls back to the identity hash while id is null, so the hash changes once an id is set,
        // and an unsaved instance should not sit in a hash set across that change.
        return prime + (id == null ? super.hashCode() : id.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DistributionSiteTitle)) return false;
        // Two distinct instances with null ids are never equal, even if all their other fields
        // match.
        if (id == null) return false;
        return id.equals(((DistributionSiteTitle) obj).id);
    }

    @Override
    public String toString() {
        // Dereferences both distributionSite and title, so both must be set before calling.
        return distributionSite.getId() + " | " + title.getId() + " | " + status;
    }
    
}
