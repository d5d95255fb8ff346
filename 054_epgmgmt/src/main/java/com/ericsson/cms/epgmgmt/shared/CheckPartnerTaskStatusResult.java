/*
 * Result carrying one PartnerTaskStatus for a partner task status check.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.PartnerTaskStatus;

public class CheckPartnerTaskStatusResult implements Result {

	private PartnerTaskStatus status;

	/**
	 * No-argument constructor for GWT RPC; status stays null until set, so readers must handle
	 * null.
	 */
	public CheckPartnerTaskStatusResult() {
	}

	public CheckPartnerTaskStatusResult(PartnerTaskStatus status) {
		this.status = status;
	}

	public PartnerTaskStatus getStatus() {
		return status;
	}

	public CheckPartnerTaskStatusResult setStatus(PartnerTaskStatus status) {
		this.status = status;
		return this;
	}

}
