/*
 * JAXB-bound pair read from a depend element, with its name and value children stored in the two
 * fields.
 */
package com.ericsson.cms.customrules.po;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "depend")
@XmlAccessorType(XmlAccessType.FIELD)
public class Depend {
	/**
	 * With field access, JAXB binds these fields directly, so the XML element names come from
	 * these annotations rather than from the getter names.
	 */
	@XmlElement(name = "name")
	private String dependName;

	@XmlElement(name = "value")
	private String dependValue;

	public String getDependName() {
		return dependName;
	}

	public void setDependName(String dependName) {
		this.dependName = dependName;
	}

	public String getDependValue() {
		return dependValue;
	}

	public void setDependValue(String dependValue) {
		this.dependValue = dependValue;
	}

}
