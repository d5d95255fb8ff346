package com.ericsson.cms.devices.content.action.entity;

/** A custom field value kept for an asset: the field's xpath and its value. */
public class CustomFieldToRetain {
	String xpath;
	String value;

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
