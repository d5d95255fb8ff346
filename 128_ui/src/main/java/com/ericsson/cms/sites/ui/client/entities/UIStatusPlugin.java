package com.ericsson.cms.sites.ui.client.entities;

import java.util.Map;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A status plug-in as the site form offers it: its id and name, whether it reports distribution or deployment status, and its configuration (one set of properties per configuration id).
 */
public class UIStatusPlugin implements IsSerializable {

	private String id;
	private String name;
	private UIStatusPluginType pluginType;
	private boolean loaded;
	private Map<String, String> configuration;
	private Map<String, Map<String, String>> multiConfiguration;

	public UIStatusPlugin() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UIStatusPluginType getPluginType() {
		return pluginType;
	}

	public void setPluginType(UIStatusPluginType pluginType) {
		this.pluginType = pluginType;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public Map<String, String> getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Map<String, String> configuration) {
		this.configuration = configuration;
	}

	public Map<String, Map<String, String>> getMultiConfiguration() {
		return multiConfiguration;
	}

	public void setMultiConfiguration(Map<String, Map<String, String>> multiConfiguration) {
		this.multiConfiguration = multiConfiguration;
	}


}
