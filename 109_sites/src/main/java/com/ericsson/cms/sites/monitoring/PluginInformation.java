package com.ericsson.cms.sites.monitoring;

import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;

import java.io.Serializable;

/**
 * A status plug-in chosen for a site: its id and whether it reports distribution or deployment
 * status.
 */
public class PluginInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pluginId;
	private StatusPluginType pluginType;

	public PluginInformation() {
	}

	public PluginInformation(String pluginId, StatusPluginType pluginType) {
		this.pluginId = pluginId;
		this.pluginType = pluginType;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public StatusPluginType getPluginType() {
		return pluginType;
	}

	public void setPluginType(StatusPluginType pluginType) {
		this.pluginType = pluginType;
	}
}
