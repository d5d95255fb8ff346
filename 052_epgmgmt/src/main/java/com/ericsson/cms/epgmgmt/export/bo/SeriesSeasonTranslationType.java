package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A translation of the series/season texts, using the same element names as RowTypeSGDSeriesSeason
 * but without SS_ID and the lists. Marshalled alone it is a row element; inside a series/season it
 * appears as TRANSLATION.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SERIESSEASON_TRANSLATION_Type", propOrder = {"title", "language", "desc", "reducedTitle", "reducedDesc"})
public class SeriesSeasonTranslationType {

	// All five elements are optional, and a null field is simply left out.
	@XmlElement(name = "TITLE")
	protected String title;

	@XmlElement(name = "LANGUAGE")
	protected String language;

	@XmlElement(name = "DESC")
	protected String desc;

	@XmlElement(name = "REDUCED_TITLE")
	protected String reducedTitle;

	@XmlElement(name = "REDUCED_DESC")
	protected String reducedDesc;


	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}


	/**
	 * @param title the title to set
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
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}


	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}


	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}


	/**
	 * @return the reducedTitle
	 */
	public String getReducedTitle() {
		return reducedTitle;
	}


	/**
	 * @param reducedTitle the reducedTitle to set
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
	 * @param reducedDesc the reducedDesc to set
	 */
	public void setReducedDesc(String reducedDesc) {
		this.reducedDesc = reducedDesc;
	}

}
