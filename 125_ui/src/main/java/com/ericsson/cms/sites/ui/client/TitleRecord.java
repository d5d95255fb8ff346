package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.TitleMetadata;

import java.util.List;

/**
 * A row of the targeted titles table of a site: a site title with its master title, its
 * distribution or tracking status and the metadata of the table's columns. Rows are keyed by the
 * site title id.
 */
public class TitleRecord {

	private Long titleId;
	private Long masterTitleId;
	private String status;
	private int statusDetail;
	private String failureReason;
	private List<TitleMetadata> metadata;
	private boolean distributionTitle;

	/** @return the key of the row: the site title id */
	public Long getKey() {
		return titleId;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public Long getMasterTitleId() {
		return masterTitleId;
	}

	public void setMasterTitleId(Long masterTitleId) {
		this.masterTitleId = masterTitleId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public List<TitleMetadata> getMetadata() {
		return metadata;
	}

	public void setMetadata(List<TitleMetadata> metadata) {
		this.metadata = metadata;
	}

	/** @return true for a title of a distribution site, false for one of a tracking site */
	public boolean isDistributionTitle() {
		return distributionTitle;
	}

	public void setDistributionTitle(boolean distributionTitle) {
		this.distributionTitle = distributionTitle;
	}
}
