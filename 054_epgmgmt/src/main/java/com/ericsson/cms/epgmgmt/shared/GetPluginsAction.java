package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;

/**
 * this class is for get plugins for ingestion and export
 *
 */
public class GetPluginsAction implements Action<PluginListResult>
{
	/**
	 * Job type sent with the request. It stays null until set by the constructor or setType.
	 */
	private JobType type;

	public GetPluginsAction() {}
	
	public GetPluginsAction(JobType type) {
		this.type = type;
	}

	public JobType getType() {
		return type;
	}

	public GetPluginsAction setType(JobType type) {
		this.type = type;
		return this;
	}
}
