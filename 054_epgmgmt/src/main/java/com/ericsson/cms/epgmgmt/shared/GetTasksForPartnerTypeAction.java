/*
 * Requests tasks selected by a PartnerType, answered with a TasksResult; no setter exists, so
 * callers pass the type to the constructor.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;

public class GetTasksForPartnerTypeAction implements Action<TasksResult> {

	private PartnerType partnerType;

	public GetTasksForPartnerTypeAction() {} // For serialization only

	public GetTasksForPartnerTypeAction(PartnerType type) {
		this.partnerType = type;
	}

	public PartnerType getPartnerType() {
		return partnerType;
	}
}
