/*
 * Binds an f element whose id attribute is held as programFlagId. Programs and series or season
 * entries both collect it, and toString shows the id alone.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "f")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfProgramFlag {

	public String getProgramFlagId() {
		return programFlagId;
	}

	public void setProgramFlagId(String programFlagId) {
		this.programFlagId = programFlagId;
	}

	@XmlAttribute(name = "id")
	private String programFlagId;

	@Override
	public String toString() {
		return "GlfProgramFlag [programFlagId=" + programFlagId + "]";
	}
}
