package com.ericsson.cms.customrules.po;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One field of a CP profile field mapping: the title metadata field it sets, the CP profile
 * setting it takes its value from, the default (a value, or with default type PROFILE the name of
 * another setting), an optional dependency on another field's value, and whether it is ignored.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MappingField {

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "fullMetadataFieldName")
	private String fullMetadataFieldName;

	@XmlElement(name = "cpProfileField")
	private String cpProfileField;

	@XmlElement(name = "defaultValue")
	private String defaultValue;

	@XmlElement(name = "defaultType")
	private String defaultType;

	@XmlElement(name = "ignore")
	private boolean ignore;

	@XmlElement(name = "depend")
	private Depend depend;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullMetadataFieldName() {
		return fullMetadataFieldName;
	}

	public void setFullMetadataFieldName(String fullMetadataFieldName) {
		this.fullMetadataFieldName = fullMetadataFieldName;
	}

	public String getCpProfileField() {
		return cpProfileField;
	}

	public void setCpProfileField(String cpProfileField) {
		this.cpProfileField = cpProfileField;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultType() {
		return defaultType;
	}

	public void setDefaultType(String defaultType) {
		this.defaultType = defaultType;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public Depend getDepend() {
		return depend;
	}

	public void setDepend(Depend depend) {
		this.depend = depend;
	}
}
