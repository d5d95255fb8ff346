/*
 * Binds an i element to one image id string. Programs and series or season entries hold these in
 * lists, and toString prints the id, or null when the attribute was absent.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "i")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfProgramImage {

	public String getProgramImageId() {
		return programImageId;
	}

	public void setProgramImageId(String programImageId) {
		this.programImageId = programImageId;
	}

	@XmlAttribute(name = "id")
	private String programImageId;

	@Override
	public String toString() {
		return "GlfProgramImage [programImageId=" + programImageId + "]";
	}
}
