package com.ericsson.cms.sites.monitoring;

import java.io.Serializable;

/**
 * One key of a site title in a status update: the field (an XPath starting with /Fields, or a
 * field alias), the asset type it belongs to and the value it must have.
 */
public class SearchCriterion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String xPath;
	private String assetType;
	private String value;

	public SearchCriterion() {
	}

	public SearchCriterion(String xPath, String assetType, String value) {
		this.xPath = xPath;
		this.assetType = assetType;
		this.value = value;
	}

	public String getxPath() {
		return xPath;
	}

	public void setxPath(String xPath) {
		this.xPath = xPath;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return xPath + "[" + assetType + "]=" + value;
	}
}
