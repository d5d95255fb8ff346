/*
 * Request for the status of the partner task with the given id, answered with a
 * CheckPartnerTaskStatusResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class CheckPartnerTaskStatusAction implements Action<CheckPartnerTaskStatusResult> {

	private long id;

	public CheckPartnerTaskStatusAction() {
	}

	public CheckPartnerTaskStatusAction(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public CheckPartnerTaskStatusAction setId(long id) {
		this.id = id;
		return this;
	}

}
