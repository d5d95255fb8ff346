/*
 * Binds a cr element with two attributes, n read into nameId and c read into roleType, both kept
 * as raw text with no checking.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "cr")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfProgramCharactorRole {

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	/**
	 * Changing these name values alters which XML attributes are read; renaming the fields does
	 * not.
	 */
	@XmlAttribute(name = "n")
	private String nameId;
	@XmlAttribute(name = "c")
	private String roleType;

	@Override
	public String toString() {
		return "GlfProgramCharactorRole [nameId=" + nameId + ", roleType=" + roleType + "]";
	}
}
