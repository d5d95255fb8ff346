package com.ericsson.cms.sites.ui.client.entities;

import java.util.List;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An export plug-in a distribution site can use, with the parameter names it takes.
 */
public class UIExportPluginInfo implements IsSerializable {

	private String name;
	private List<String> paramNames;

	public UIExportPluginInfo() {
	}

	public UIExportPluginInfo(String name, List<String> paramNames) {
		this.name = name;
		this.paramNames = paramNames;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getParamNames() {
		return paramNames;
	}

	public void setParamNames(List<String> paramNames) {
		this.paramNames = paramNames;
	}


}
