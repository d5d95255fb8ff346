/*
 * Asks for the generics of one schedule and one program in a provider, answered by GenericsResult
 * with its schedule and program lists. The three ids are fixed at construction.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetScheduleProgramGenericsAction implements Action<GenericsResult>{
	
	private String providerId;
	private String scheduleId;
	private String programId;
	
	public GetScheduleProgramGenericsAction() {
	}
	public GetScheduleProgramGenericsAction(String providerId,
			String scheduleId, String programId) {
		this.providerId = providerId;
		this.scheduleId = scheduleId;
		this.programId = programId;
	}
	public String getProviderId() {
		return providerId;
	}
	public String getScheduleId() {
		return scheduleId;
	}
	public String getProgramId() {
		return programId;
	}

}
