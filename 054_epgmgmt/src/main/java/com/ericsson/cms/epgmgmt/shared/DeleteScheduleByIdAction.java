/*
 * Request to delete one schedule, named by its own id together with its provider's id, answered
 * with a VoidResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class DeleteScheduleByIdAction implements Action<VoidResult> {

	private String providerId;

	private String scheduleId;

	public DeleteScheduleByIdAction() {
	}

	/**
	 * Both ids are stored without checks; either may be null or empty.
	 */
	public DeleteScheduleByIdAction(String providerId, String scheduleId) {
		this.providerId = providerId;
		this.scheduleId = scheduleId;
	}

	public String getProviderId() {
		return providerId;
	}

	public DeleteScheduleByIdAction setProviderId(String providerId) {
		this.providerId = providerId;
		return this;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public DeleteScheduleByIdAction setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
		return this;
	}
}
