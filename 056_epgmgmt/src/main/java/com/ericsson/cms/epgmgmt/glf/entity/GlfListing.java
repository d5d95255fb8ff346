/*
 * Maps the listings element that groups schedules and programs with the definition tables they
 * refer to: program values, flags, categories, schedule values and flags, roles, images, series,
 * seasons and role values. Each list sits in its own named wrapper and starts empty; programroles
 * is a single child object. The item name s is shared by schedules, series and seasons, so only
 * the enclosing wrapper decides which list an s entry joins. getDefinitionProgramRole returns a
 * new empty object when none is set, without storing it.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionProgramCategorie;
import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionProgramFlag;
import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionProgramValue;
import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionRoleValue;
import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionScheduleFlag;
import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionScheduleValue;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "listings")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfListing {

	/**
	 * Each list here writes an empty wrapper when empty and none when set to null, for example
	 * schedules with zero s items marshals as an empty schedules element.
	 */
	@XmlElement(name = "s")
	@XmlElementWrapper(name = "schedules")
	private List<GlfSchedule> glfSchedules = Lists.newArrayList();

	@XmlElement(name = "p")
	@XmlElementWrapper(name = "programs")
	private List<GlfProgram> programList = Lists.newArrayList();
	
	@XmlElement(name = "pv")
	@XmlElementWrapper(name = "programvalues")
	private List<GlfDefinitionProgramValue> definitionProgramValueList = Lists.newArrayList();

	@XmlElement(name = "pf")
	@XmlElementWrapper(name = "programflags")
	private List<GlfDefinitionProgramFlag> definitionProgramFlagList = Lists.newArrayList();

	/**
	 * The item name c means a category inside programcategories, while c under channels means a
	 * channel; JAXB resolves each by its parent element.
	 */
	@XmlElement(name = "c")
	@XmlElementWrapper(name = "programcategories")
	private List<GlfDefinitionProgramCategorie> definitionProgramcategorieList = Lists.newArrayList();

	@XmlElement(name = "sv")
	@XmlElementWrapper(name = "schedulevalues")
	private List<GlfDefinitionScheduleValue> definitionScheduleValueList = Lists.newArrayList();

	@XmlElement(name = "sf")
	@XmlElementWrapper(name = "scheduleflags")
	private List<GlfDefinitionScheduleFlag> definitionScheduleFlagList = Lists.newArrayList();

	/**
	 * Unlike the lists, this starts null, so programroles is written only after
	 * setDefinitionProgramRole supplies an object or unmarshalling finds one.
	 */
	@XmlElement(name = "programroles")
	private GlfDefinitionProgramRole definitionProgramRole;

	@XmlElement(name = "i")
	@XmlElementWrapper(name = "programimages")
	private List<GlfDefinitionProgramImage> definitionProgramImageList = Lists.newArrayList();

	/**
	 * series and seasons both hold GlfSeriesSeason items named s; only the wrapper name differs,
	 * so swapping the wrappers would swap the lists on reading.
	 */
	@XmlElement(name = "s")
	@XmlElementWrapper(name = "series")
	private List<GlfSeriesSeason> seriesList = Lists.newArrayList();
	
	@XmlElement(name = "s")
	@XmlElementWrapper(name = "seasons")
	private List<GlfSeriesSeason> seasonList = Lists.newArrayList();
	
	@XmlElement(name = "rv")
	@XmlElementWrapper(name = "rolevalues")
	private List<GlfDefinitionRoleValue> roleValueList = Lists.newArrayList();

	public List<GlfSchedule> getGlfSchedules() {
		return glfSchedules;
	}

	public void setGlfSchedules(List<GlfSchedule> glfSchedules) {
		this.glfSchedules = glfSchedules;
	}

	public List<GlfDefinitionProgramValue> getDefinitionProgramValueList() {
		return definitionProgramValueList;
	}

	public void setDefinitionProgramValueList(List<GlfDefinitionProgramValue> definitionProgramValueList) {
		this.definitionProgramValueList = definitionProgramValueList;
	}

	public List<GlfDefinitionProgramFlag> getDefinitionProgramFlagList() {
		return definitionProgramFlagList;
	}

	public void setDefinitionProgramFlagList(List<GlfDefinitionProgramFlag> definitionProgramFlagList) {
		this.definitionProgramFlagList = definitionProgramFlagList;
	}

	public List<GlfDefinitionProgramCategorie> getDefinitionProgramcategorieList() {
		return definitionProgramcategorieList;
	}

	public void setDefinitionProgramcategorieList(List<GlfDefinitionProgramCategorie> definitionProgramcategorieList) {
		this.definitionProgramcategorieList = definitionProgramcategorieList;
	}

	public List<GlfDefinitionScheduleValue> getDefinitionScheduleValueList() {
		return definitionScheduleValueList;
	}

	public void setDefinitionScheduleValueList(List<GlfDefinitionScheduleValue> definitionScheduleValueList) {
		this.definitionScheduleValueList = definitionScheduleValueList;
	}

	public List<GlfDefinitionScheduleFlag> getDefinitionScheduleFlagList() {
		return definitionScheduleFlagList;
	}

	public void setDefinitionScheduleFlagList(List<GlfDefinitionScheduleFlag> definitionScheduleFlagList) {
		this.definitionScheduleFlagList = definitionScheduleFlagList;
	}

	public GlfDefinitionProgramRole getDefinitionProgramRole() {
		// The new object is not assigned to the field, so each call while the field is null
		// returns a different instance. Roles added to it do not reach this listing, and
		// marshalling still sees null and omits programroles; call setDefinitionProgramRole to
		// keep them.
		if (definitionProgramRole == null)
			return new GlfDefinitionProgramRole();
		return definitionProgramRole;
	}

	public void setDefinitionProgramRole(GlfDefinitionProgramRole definitionProgramRole) {
		this.definitionProgramRole = definitionProgramRole;
	}

	public List<GlfProgram> getProgramList() {
		return programList;
	}

	public void setProgramList(List<GlfProgram> programList) {
		// Like the other setters, this stores the caller's list itself rather than a copy.
		this.programList = programList;
	}

	public List<GlfDefinitionProgramImage> getDefinitionProgramImageList() {
		return definitionProgramImageList;
	}

	public void setDefinitionProgramImageList(List<GlfDefinitionProgramImage> definitionProgramImageList) {
		this.definitionProgramImageList = definitionProgramImageList;
	}

	public List<GlfSeriesSeason> getSeriesList() {
		return seriesList;
	}

	public void setSeriesList(List<GlfSeriesSeason> seriesList) {
		this.seriesList = seriesList;
	}

	public List<GlfSeriesSeason> getSeasonList() {
		return seasonList;
	}

	public void setSeasonList(List<GlfSeriesSeason> seasonList) {
		this.seasonList = seasonList;
	}

	public List<GlfDefinitionRoleValue> getRoleValueList() {
		return roleValueList;
	}

	public void setRoleValueList(List<GlfDefinitionRoleValue> roleValueList) {
		this.roleValueList = roleValueList;
	}

}
