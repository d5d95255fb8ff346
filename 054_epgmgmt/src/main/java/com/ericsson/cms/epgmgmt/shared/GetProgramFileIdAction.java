/*
 * Asks for the file ids of one program in one provider. The answer is a list of strings, so one
 * program can map to several ids.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetProgramFileIdAction implements Action<ListResult<String>> {

	private String providerId;
	private String programId;

	/**
	 * Both ids stay null until they are set.
	 */
	public GetProgramFileIdAction() {}
	
	public GetProgramFileIdAction(String providerId, String programId) {
		this.providerId = providerId;
		this.programId = programId;
	}

	public String getProgramId() {
		return programId;
	}

	public String getProviderId() {
		return providerId;
	}

	public GetProgramFileIdAction setProviderId(String providerId) {
		this.providerId = providerId;
		return this;
	}

	public GetProgramFileIdAction setProgramId(String programId) {
		this.programId = programId;
		return this;
	}
}
