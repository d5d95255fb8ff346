/*
 * Binds a k element carrying a key and a value: attribute id fills programValueId and attribute v
 * fills value, both as unparsed strings.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "k")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfProgramValue {

	public String getProgramValueId() {
		return programValueId;
	}

	public void setProgramValueId(String programValueId) {
		this.programValueId = programValueId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@XmlAttribute(name = "id")
	private String programValueId;
	/**
	 * A missing v attribute leaves value null, which toString prints as the word null.
	 */
	@XmlAttribute(name = "v")
	private String value;

	@Override
	public String toString() {
		return "GlfProgramValue [programValueId=" + programValueId + ", value=" + value + "]";
	}
}
