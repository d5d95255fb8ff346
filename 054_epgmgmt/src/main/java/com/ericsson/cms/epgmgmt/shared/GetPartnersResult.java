/*
 * Holds the partner list returned for a partner query.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

import java.util.ArrayList;
import java.util.List;

public class GetPartnersResult implements Result
{
	private List<UIPartner> partners;
	
	/**
	 * Starts with an empty list, so getPartners returns a usable list when nothing was set.
	 */
	public GetPartnersResult() {
		this.partners = new ArrayList<UIPartner>();
	}
	
	public GetPartnersResult(List<UIPartner> partners)
	{
		this.partners = partners;
	}

	public List<UIPartner> getPartners() {
		return partners;
	}

	public void setPartners(List<UIPartner> partners) {
		this.partners = partners;
	}
	
	
}
