package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A required start variable of a distribution template as the site form asks for it.
 */
public class UITemplateVariable implements IsSerializable {

	private String mappedName;
	private UITemplateVariableDataType dataType;

	public UITemplateVariable() {
	}

	public String getMappedName() {
		return mappedName;
	}

	public void setMappedName(String mappedName) {
		this.mappedName = mappedName;
	}

	public UITemplateVariableDataType getDataType() {
		return dataType;
	}

	public void setDataType(UITemplateVariableDataType dataType) {
		this.dataType = dataType;
	}


}
