/*
 * Asks for plugin properties as a PluginPropertyListResult, keyed by a numeric task id and a
 * format id string.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetPluginPropertiesByIdAction implements Action<PluginPropertyListResult> {

	private long taskId;
	private String formatId;
	
	/**
	 * The task id starts at zero and the format id at null until the chained setters fill them.
	 */
	public GetPluginPropertiesByIdAction() {}

	public GetPluginPropertiesByIdAction(long taskId, String formatId) 
	{
		this.taskId = taskId;
		this.formatId = formatId;
	}

	public long getTaskId() {
		return taskId;
	}

	public GetPluginPropertiesByIdAction setTaskId(long taskId) {
		this.taskId = taskId;
		return this;
	}

	public String getFormatId() {
		return formatId;
	}

	public GetPluginPropertiesByIdAction setFormatId(String formatId) {
		this.formatId = formatId;
		return this;
	}
}
