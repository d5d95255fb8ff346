package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the metadata tree of a specification as the MSO overrides screen offers it: its name,
 * display name and xpath, the same three joined with its ancestors' (dotted names, slashed
 * xpath), and its child nodes.
 */
public class UiMetadataTree implements IsSerializable {

	private String name;
	private String displayName;
	private String xPath;
	private String fullName;
	private String fullDisplayName;
	private String fullXPath;
	private List<UiMetadataTree> children = new ArrayList<UiMetadataTree>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getxPath() {
		return xPath;
	}

	public void setxPath(String xPath) {
		this.xPath = xPath;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFullDisplayName() {
		return fullDisplayName;
	}

	public void setFullDisplayName(String fullDisplayName) {
		this.fullDisplayName = fullDisplayName;
	}

	public String getFullXPath() {
		return fullXPath;
	}

	public void setFullXPath(String fullXPath) {
		this.fullXPath = fullXPath;
	}

	public List<UiMetadataTree> getChildren() {
		return children;
	}

	public void setChildren(List<UiMetadataTree> children) {
		this.children = children;
	}
}
