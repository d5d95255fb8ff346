/*
 * Asks for the programs of one provider that match a search key, answered by ProgramsResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetProgramsAction implements Action<ProgramsResult> {
	
	private String providerId;
	private String searchKey;
	
	public GetProgramsAction() {
	}
	public GetProgramsAction(String providerId, String searchKey) {
		this.providerId = providerId;
		this.searchKey = searchKey;
	}
	public String getProviderId() {
		return providerId;
	}
	/**
	 * Unlike most actions here, these setters return nothing, so they cannot be chained.
	 */
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	public String getSearchKey() {
		return searchKey;
	}
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

}
