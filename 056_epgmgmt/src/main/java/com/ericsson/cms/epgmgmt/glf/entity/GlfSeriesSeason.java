package com.ericsson.cms.epgmgmt.glf.entity;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Binds element "s" and serves both GlfSeries and GlfSeason. Its attribute and child names match
 * GlfProgram's ("t", "l", "d", "rt", "rd", "f", "k", "c", "r", "i"), but it has no episode title,
 * translations or character roles.
 */
@XmlRootElement(name = "s")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfSeriesSeason {

	/**
	 * Attribute "id"; it stays null when absent, like every other attribute field here.
	 */
	@XmlAttribute(name = "id")
	private String id;
	@XmlAttribute(name = "t")
	private String title;
	@XmlAttribute(name = "l")
	private String language;
	@XmlAttribute(name = "d")
	private String description;
	@XmlAttribute(name = "rt")
	private String reducedTitle;
	/**
	 * The XML name "rd" matches GlfProgram's reducedDescription, though the field here is called
	 * reducedDesc and its accessors follow that name.
	 */
	@XmlAttribute(name = "rd")
	private String reducedDesc;

	/**
	 * Program child types are reused, so a change to GlfProgramFlag, GlfProgramValue,
	 * GlfProgramCategory, GlfProgramRole or GlfProgramImage alters how these elements parse as
	 * well.
	 */
	@XmlElement(name = "f")
	private List<GlfProgramFlag> programFlagList = Lists.newArrayList();
	@XmlElement(name = "k")
	private List<GlfProgramValue> programValueList = Lists.newArrayList();
	@XmlElement(name = "c")
	private List<GlfProgramCategory> programCategoryList = Lists.newArrayList();
	/**
	 * roleList and ssImageList hold the same element types as GlfProgram's programRoleList and
	 * programImageList, under different Java names.
	 */
	@XmlElement(name = "r")
	private List<GlfProgramRole> roleList = Lists.newArrayList();
	@XmlElement(name = "i")
	private List<GlfProgramImage> ssImageList = Lists.newArrayList();

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the reducedTitle
	 */
	public String getReducedTitle() {
		return reducedTitle;
	}

	/**
	 * @param reducedTitle
	 *            the reducedTitle to set
	 */
	public void setReducedTitle(String reducedTitle) {
		this.reducedTitle = reducedTitle;
	}

	/**
	 * @return the reducedDesc
	 */
	public String getReducedDesc() {
		return reducedDesc;
	}

	/**
	 * @param reducedDesc
	 *            the reducedDesc to set
	 */
	public void setReducedDesc(String reducedDesc) {
		this.reducedDesc = reducedDesc;
	}

	/**
	 * @return the programFlagList
	 */
	public List<GlfProgramFlag> getProgramFlagList() {
		return programFlagList;
	}

	/**
	 * @param programFlagList
	 *            the programFlagList to set
	 */
	public void setProgramFlagList(List<GlfProgramFlag> programFlagList) {
		this.programFlagList = programFlagList;
	}

	/**
	 * @return the programValueList
	 */
	public List<GlfProgramValue> getProgramValueList() {
		return programValueList;
	}

	/**
	 * @param programValueList
	 *            the programValueList to set
	 */
	public void setProgramValueList(List<GlfProgramValue> programValueList) {
		this.programValueList = programValueList;
	}

	/**
	 * @return the programCategoryList
	 */
	public List<GlfProgramCategory> getProgramCategoryList() {
		return programCategoryList;
	}

	/**
	 * @param programCategoryList
	 *            the programCategoryList to set
	 */
	public void setProgramCategoryList(List<GlfProgramCategory> programCategoryList) {
		this.programCategoryList = programCategoryList;
	}

	/**
	 * @return the roleList
	 */
	public List<GlfProgramRole> getRoleList() {
		return roleList;
	}

	/**
	 * @param roleList
	 *            the roleList to set
	 */
	public void setRoleList(List<GlfProgramRole> roleList) {
		// Stores the caller's list reference with no copy; null replaces the empty default.
		this.roleList = roleList;
	}

	/**
	 * @return the ssImageList
	 */
	public List<GlfProgramImage> getSsImageList() {
		return ssImageList;
	}

	/**
	 * @param ssImageList
	 *            the ssImageList to set
	 */
	public void setSsImageList(List<GlfProgramImage> ssImageList) {
		this.ssImageList = ssImageList;
	}
}
