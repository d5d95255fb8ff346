package com.ericsson.cms.sites.ui.client.entities;

import java.util.List;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A site title in the titles list of a site: its id, status (with detail and failure reason) and the metadata columns asked for.
 */
public class UISiteTitleStatusRecord implements IsSerializable {

	private Long titleId;
	private Long masterTitleId;
	private boolean distributionTitle;
	private String status;
	private int statusDetail;
	private String failureReason;
	private List<TitleMetadata> metadata;

	public UISiteTitleStatusRecord() {
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	/** @return the master title of this site title, or null when not known */
	public Long getMasterTitleId() {
		return masterTitleId;
	}

	public void setMasterTitleId(Long masterTitleId) {
		this.masterTitleId = masterTitleId;
	}

	public boolean isDistributionTitle() {
		return distributionTitle;
	}

	public void setDistributionTitle(boolean distributionTitle) {
		this.distributionTitle = distributionTitle;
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


}
