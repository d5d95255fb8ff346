/*
 * Binds a c element whose id attribute becomes the category identifier. Programs and series or
 * season entries both use this class for their category lists, and toString prints just that id
 * for logging.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "c")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfProgramCategory {

	public String getProgramCategoryId() {
		return programCategoryId;
	}

	public void setProgramCategoryId(String programCategoryId) {
		this.programCategoryId = programCategoryId;
	}

	@XmlAttribute(name = "id")
	private String programCategoryId;

	@Override
	public String toString() {
		return "GlfProgramCategory [programCategoryId=" + programCategoryId + "]";
	}
}
