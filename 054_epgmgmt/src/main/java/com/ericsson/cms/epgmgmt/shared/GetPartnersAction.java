/*
 * Asks for the partners of one PartnerType, answered by GetPartnersResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;

/**
 * this class is for get ingestion and export partners
 *
 */
public class GetPartnersAction implements Action<GetPartnersResult>
{
	private PartnerType type;

	/**
	 * Leaves the type null until setType is called, which returns this action.
	 */
	public GetPartnersAction() {}
	
	public GetPartnersAction(PartnerType type) {
		this.type = type;
	}

	public PartnerType getType() {
		return type;
	}

	public GetPartnersAction setType(PartnerType type) {
		this.type = type;
		return this;
	}
}
