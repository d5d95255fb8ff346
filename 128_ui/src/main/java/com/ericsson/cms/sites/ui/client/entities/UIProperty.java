/*
 * Carries one name/value pair of a site partner over GWT RPC, and both strings are stored as
 * given, null included.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A name/value property of a site partner.
 */
public class UIProperty implements IsSerializable {

	private String name;
	private String value;

	/**
	 * GWT RPC needs this to recreate the object, and name and value start out null.
	 */
	public UIProperty() {
	}

	public UIProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}


}
