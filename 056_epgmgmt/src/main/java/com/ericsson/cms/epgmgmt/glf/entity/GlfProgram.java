package com.ericsson.cms.epgmgmt.glf.entity;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Binds element "p" with FIELD access. The scalar fields are single-letter XML attributes, and the
 * lists are repeated child elements, so the annotation names, not the field names, set the wire
 * format.
 */
@XmlRootElement(name = "p")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfProgram {

	/**
	 * Attribute "id" is the key that a GlfSchedule points to through its own "p" attribute. A
	 * missing attribute leaves this field null.
	 */
	@XmlAttribute(name = "id")
	private String programId;
	@XmlAttribute(name = "t")
	private String title;
	@XmlAttribute(name = "rt")
	private String reducedTitle;
	@XmlAttribute(name = "et")
	private String episodeTitle;
	@XmlAttribute(name = "d")
	private String description;
	@XmlAttribute(name = "rd")
	private String reducedDescription;
	@XmlAttribute(name = "l")
	private String language;
	/**
	 * Each child list starts empty so that an absent element kind gives an empty list. Child
	 * elements are appended in document order.
	 */
	@XmlElement(name = "f")
	private List<GlfProgramFlag> programFlagList = Lists.newArrayList();
	@XmlElement(name = "k")
	private List<GlfProgramValue> programValueList = Lists.newArrayList();
	@XmlElement(name = "c")
	private List<GlfProgramCategory> programCategoryList = Lists.newArrayList();
	@XmlElement(name = "r")
	private List<GlfProgramRole> programRoleList = Lists.newArrayList();
	@XmlElement(name = "i")
	private List<GlfProgramImage> programImageList = Lists.newArrayList();
	@XmlElement(name = "pt")
	private List<GlfProgramTranslation> programTranslationList = Lists.newArrayList();
	/**
	 * The element "cr" maps to GlfProgramCharactorRole; the class name is spelled that way and
	 * must stay in step with that file.
	 */
	@XmlElement(name = "cr")
	private List<GlfProgramCharactorRole> programCharacterRoleList = Lists.newArrayList();

	/**
	 * Every getter returns the live list, not a copy, so callers that change it change this entity
	 * directly.
	 */
	public List<GlfProgramTranslation> getProgramTranslationList() {
		return programTranslationList;
	}

	/**
	 * Every setter stores the reference as given; a null argument replaces the empty default.
	 */
	public void setProgramTranslationList(List<GlfProgramTranslation> programTranslationList) {
		this.programTranslationList = programTranslationList;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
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
	 * @return the episodeTitle
	 */
	public String getEpisodeTitle() {
		return episodeTitle;
	}

	/**
	 * @param episodeTitle
	 *            the episodeTitle to set
	 */
	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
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
	 * @return the reducedDescription
	 */
	public String getReducedDescription() {
		return reducedDescription;
	}

	/**
	 * @param reducedDescription
	 *            the reducedDescription to set
	 */
	public void setReducedDescription(String reducedDescription) {
		this.reducedDescription = reducedDescription;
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
	 * @return the programImageList
	 */
	public List<GlfProgramImage> getProgramImageList() {
		return programImageList;
	}

	/**
	 * @param programImageList
	 *            the programImageList to set
	 */
	public void setProgramImageList(List<GlfProgramImage> programImageList) {
		this.programImageList = programImageList;
	}

	/**
	 * @return the programRoleList
	 */
	public List<GlfProgramRole> getProgramRoleList() {
		return programRoleList;
	}

	/**
	 * @param programRoleList
	 *            the programRoleList to set
	 */
	public void setProgramRoleList(List<GlfProgramRole> programRoleList) {
		this.programRoleList = programRoleList;
	}

	/**
	 * @return the programCharacterRoleList
	 */
	public List<GlfProgramCharactorRole> getProgramCharacterRoleList() {
		return programCharacterRoleList;
	}

	/**
	 * @param programCharacterRoleList
	 *            the programCharacterRoleList to set
	 */
	public void setProgramCharacterRoleList(List<GlfProgramCharactorRole> programCharacterRoleList) {
		this.programCharacterRoleList = programCharacterRoleList;
	}
}
