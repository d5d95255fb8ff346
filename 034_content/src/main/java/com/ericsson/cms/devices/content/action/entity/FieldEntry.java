package com.ericsson.cms.devices.content.action.entity;

/** One metadata field of an asset entry: the field's xpath and its value. */
public class FieldEntry {
	String xpath;
	String value;

	public FieldEntry() {
	}

	public FieldEntry(String xpath, String value) {
		this.xpath = xpath;
		this.value = value;
	}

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
