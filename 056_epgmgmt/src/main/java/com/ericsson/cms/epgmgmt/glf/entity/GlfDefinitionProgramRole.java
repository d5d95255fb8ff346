/*
 * Maps a programroles element with two wrapped lists: role entries inside roles, and name entries,
 * each an n element, inside names. Both lists start empty, so callers can add to the getters'
 * results directly. An empty list still marshals its wrapper, while a list set to null drops it.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionRole;
import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionRoleName;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "programroles")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramRole {

	@XmlElement(name = "role")
	@XmlElementWrapper(name = "roles")
	private List<GlfDefinitionRole> definitionRoleList = Lists.newArrayList();

	@XmlElement(name = "n")
	@XmlElementWrapper(name = "names")
	private List<GlfDefinitionRoleName> definitionRoleNameList = Lists.newArrayList();

	public List<GlfDefinitionRoleName> getDefinitionRoleNameList() {
		return definitionRoleNameList;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show up here.
	 */
	public void setDefinitionRoleNameList(List<GlfDefinitionRoleName> definitionRoleNameList) {
		this.definitionRoleNameList = definitionRoleNameList;
	}

	public List<GlfDefinitionRole> getDefinitionRoleList() {
		return definitionRoleList;
	}

	public void setDefinitionRoleList(List<GlfDefinitionRole> definitionRoleList) {
		this.definitionRoleList = definitionRoleList;
	}

}
