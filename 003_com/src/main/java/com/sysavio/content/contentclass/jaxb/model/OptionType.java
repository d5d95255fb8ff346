/*
 * JAXB binding of one selectable option. Its stored value and its display name are both
 * attributes, and each reads back as null when its attribute is missing.
 */
package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One option of a field in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OptionType")
public class OptionType {

	@XmlAttribute(name = "value")
	protected String value;
	@XmlAttribute(name = "displayName")
	protected String displayName;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String value) {
		this.displayName = value;
	}

}
