package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One series/season row, marshalled as a row element. The extractor fills only the six scalar
 * fields. The four lists stay null until their getters are called.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_SERIESSEASON", propOrder = {"ssId", "title", "language", "desc", "reducedTitle", "reducedDesc", "ssImage", "generic", "castnamerole", "translation"})
public class RowTypeSGDSeriesSeason {

	// SS_ID is the only element the schema requires. JAXB does not enforce this when marshalling,
	// so a null id is just omitted.
	@XmlElement(name = "SS_ID", required = true)
	protected String ssId;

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

	// The lists have getters only, so add to the list the getter returns. A null list and an empty
	// list both write no elements.
	@XmlElement(name = "SS_IMAGE")
	protected List<String> ssImage;

	@XmlElement(name = "GENERIC")
	protected List<GenericType> generic;

	@XmlElement(name = "CAST_NAME_ROLE")
	protected List<CASTNAMEROLEType> castnamerole;


	// Each entry is written as a TRANSLATION element. The name given here overrides the row root
	// name declared on SeriesSeasonTranslationType.
	@XmlElement(name = "TRANSLATION")
	protected List<SeriesSeasonTranslationType> translation;


	/**
	 * @return the ssId
	 */
	public String getSsId() {
		return ssId;
	}


	/**
	 * @param ssId the ssId to set
	 */
	public void setSsId(String ssId) {
		this.ssId = ssId;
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


	/**
	 * @return the ssImage
	 */
	public List<String> getSsImage() {
		// Created lazily so the getter never returns null.
		if (this.ssImage==null){
			this.ssImage = new ArrayList<String>();
		}
		return this.ssImage;
	}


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
	 * @return the generic
	 */
	public List<GenericType> getGeneric() {
		if (this.generic==null){
			this.generic = new ArrayList<GenericType>();
		}
		return this.generic;
	}


	/**
	 * @return the castnamerole
	 */
	public List<CASTNAMEROLEType> getCastnamerole() {
		if (this.castnamerole==null){
			this.castnamerole = new ArrayList<CASTNAMEROLEType>();
		}
		return this.castnamerole;
	}


	/**
	 * @return the translation
	 */
	public List<SeriesSeasonTranslationType> getTranslation() {
		if (this.translation==null){
			this.translation = new ArrayList<SeriesSeasonTranslationType>();
		}
		return this.translation;
	}
}
