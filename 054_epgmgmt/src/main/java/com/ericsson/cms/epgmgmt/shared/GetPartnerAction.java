/*
 * Asks for one partner by numeric id, answered by PartnerResult. setId returns this action for
 * chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetPartnerAction implements Action<PartnerResult> {
	
	private long id;

	public GetPartnerAction() {}

	public GetPartnerAction(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public GetPartnerAction setId(long id) {
		this.id = id;
		return this;
	}
}
