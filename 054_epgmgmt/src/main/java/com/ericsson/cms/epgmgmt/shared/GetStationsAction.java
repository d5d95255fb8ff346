/*
 * Asks for the stations of a provider, answered by StationsResult, and can be narrowed by headend
 * ids held in one String.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetStationsAction implements Action<StationsResult> {
	
	private String providerId; 
	private String headendIds;
	
	public GetStationsAction(){}
	/**
	 * Leaves headendIds null, so only the provider is given.
	 */
	public GetStationsAction(String providerId){
		this.providerId = providerId;
	}
	public GetStationsAction(String providerId, String headendIds) {
		this.providerId = providerId;
		this.headendIds = headendIds;
	}

	public String getProviderId() {
		return providerId;
	}
	public GetStationsAction setProviderId(String providerId){
		this.providerId = providerId;
		return this;
	}
	
	public String getHeadendIds() {
		return headendIds;
	}

	public GetStationsAction setHeadendIds(String headendIds) {
		this.headendIds = headendIds;
		return this;
	}

	
	

}
