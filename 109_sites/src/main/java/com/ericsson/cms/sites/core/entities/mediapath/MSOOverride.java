/*
 * A plain bean of getters and setters that do no checking. It holds one override's field path,
 * search value and replacement value, together with a link to its MSO.
 */
package com.ericsson.cms.sites.core.entities.mediapath;

import java.io.Serializable;

/**
 * A metadata override of an MSO: in the field at fieldXPath, searchValue is replaced by
 * replacementValue. Persisted in table SITES_MSO_OVERRIDE.
 */
public class MSOOverride implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private MSO mso;
	private String fieldXPath;
	private String searchValue;
	private String replacementValue;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public MSO getMso() {
		return mso;
	}

	/**
	 * Only this field is assigned; the MSO's own side is not touched here.
	 */
	public void setMso(MSO mso) {
		this.mso = mso;
	}

	public String getFieldXPath() {
		return fieldXPath;
	}

	/**
	 * The path is stored as given, without any validation.
	 */
	public void setFieldXPath(String fieldXPath) {
		this.fieldXPath = fieldXPath;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	public String getReplacementValue() {
		return replacementValue;
	}

	public void setReplacementValue(String replacementValue) {
		this.replacementValue = replacementValue;
	}
}
