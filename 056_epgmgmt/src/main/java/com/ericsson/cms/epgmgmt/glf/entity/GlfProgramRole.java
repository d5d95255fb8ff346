/*
 * Binds an r element with three text attributes: o for roleOrder, r for roleId and n for nameId.
 * Programs and series or season entries keep these in their role lists.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "r")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfProgramRole {

	public String getRoleOrder() {
		return roleOrder;
	}

	public void setRoleOrder(String roleOrder) {
		this.roleOrder = roleOrder;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	/**
	 * roleOrder stays a string, so sorting on it as text would put "10" before "2"; parse it first
	 * when order matters.
	 */
	@XmlAttribute(name = "o")
	private String roleOrder;
	@XmlAttribute(name = "r")
	private String roleId;
	@XmlAttribute(name = "n")
	private String nameId;

	@Override
	public String toString() {
		return "GlfProgramRole [roleOrder=" + roleOrder + ", roleId=" + roleId + ", nameId=" + nameId + "]";
	}

}
