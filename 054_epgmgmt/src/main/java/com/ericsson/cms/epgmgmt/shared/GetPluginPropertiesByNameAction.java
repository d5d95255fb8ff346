/*
 * Asks for plugin properties as a PluginPropertyListResult by task id, job type and name, where
 * GetPluginPropertiesByIdAction uses a format id instead.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;

public class GetPluginPropertiesByNameAction implements Action<PluginPropertyListResult> {

	private long taskId;
	private JobType type;
	private String name;
	
	/**
	 * All three values start at their defaults, zero and null, until the chained setters fill
	 * them.
	 */
	public GetPluginPropertiesByNameAction() {}
	
	public GetPluginPropertiesByNameAction(long taskId, JobType type, String name) 
	{
		this.taskId = taskId;
		this.type = type;
		this.name = name;
	}

	public long getTaskId() {
		return taskId;
	}

	public GetPluginPropertiesByNameAction setTaskId(long taskId) {
		this.taskId = taskId;
		return this;
	}

	public JobType getType() {
		return type;
	}

	public GetPluginPropertiesByNameAction setType(JobType type) {
		this.type = type;
		return this;
	}

	public String getName() {
		return name;
	}

	public GetPluginPropertiesByNameAction setName(String name) {
		this.name = name;
		return this;
	}
}
