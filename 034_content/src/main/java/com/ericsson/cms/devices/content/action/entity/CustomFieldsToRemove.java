package com.ericsson.cms.devices.content.action.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** The custom fields profile of fields to remove: one customFields element per asset list and lookup. */
@XmlRootElement(name = "customFieldsToRemove")
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomFieldsToRemove {
	@XmlElement(name = "customFields")
	private List<CustomField> customFields;

	public List<CustomField> getCustomFields() {
		return customFields;
	}

	public void setCustomFields(List<CustomField> customFields) {
		this.customFields = customFields;
	}
}
