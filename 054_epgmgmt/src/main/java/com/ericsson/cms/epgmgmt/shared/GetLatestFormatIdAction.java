/*
 * Asks for the latest format id, as a StringResult, for a job type and a name.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;

public class GetLatestFormatIdAction implements Action<StringResult>{
	
	private JobType type;
	private String name;
	
	/**
	 * Type and name stay null until they are set. The chained setters return this action.
	 */
	public GetLatestFormatIdAction() { }
	
	public GetLatestFormatIdAction(JobType type, String name) {
		this.type = type;
		this.name = name;
	}

	public JobType getType() {
		return type;
	}

	public GetLatestFormatIdAction setType(JobType type) {
		this.type = type;
		return this;
	}

	public String getName() {
		return name;
	}

	public GetLatestFormatIdAction setName(String name) {
		this.name = name;
		return this;
	}

}
