/*
 * Asks for the partners of one PartnerType. It shares GetPartnersResult as its answer type with
 * GetPartnersAction, which carries the same single field.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;

/**
 * this class is for get ingestion and export partners
 *
 */
public class GetPartnersWithoutTasksAction implements Action<GetPartnersResult>
{
	private PartnerType type;

	/**
	 * The type stays null until setType is called.
	 */
	public GetPartnersWithoutTasksAction() {}
	
	public GetPartnersWithoutTasksAction(PartnerType type) {
		this.type = type;
	}

	public PartnerType getType() {
		return type;
	}

	public GetPartnersWithoutTasksAction setType(PartnerType type) {
		this.type = type;
		return this;
	}
}
