package com.ericsson.cms.sites.ui.client.mso.model;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * An MSO as the MSO screen shows and edits it: its id (key), name, description and the media path
 * distribution sites it is associated with.
 */
public class UiMso implements IsSerializable {

	private Integer key;
	private String name;
	private String description;
	private List<UISite> siteList;

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<UISite> getSiteList() {
		return siteList;
	}

	public void setSiteList(List<UISite> siteList) {
		this.siteList = siteList;
	}
}
