/*
 * Asks for the file id of one station in one provider, answered by a single StringResult, where
 * GetProgramFileIdAction returns a list.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetStationFileIdAction implements Action<StringResult> {

	private String providerId;
	private String stationId;

	/**
	 * Both ids stay null until the chained setters are called.
	 */
	public GetStationFileIdAction() {}
	
	public GetStationFileIdAction(String providerId, String stationId) {
		this.providerId = providerId;
		this.stationId = stationId;
	}

	public String getStationId() {
		return stationId;
	}

	public String getProviderId() {
		return providerId;
	}

	public GetStationFileIdAction setProviderId(String providerId) {
		this.providerId = providerId;
		return this;
	}

	public GetStationFileIdAction setStationId(String stationId) {
		this.stationId = stationId;
		return this;
	}
	
	

}
