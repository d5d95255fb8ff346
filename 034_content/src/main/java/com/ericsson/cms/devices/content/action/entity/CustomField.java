/*
 * Maps the JAXB root element customFields. It carries an assetList attribute, a lookUpCriteria
 * attribute that starts as "assetType", and a list of custom field names written as repeated
 * customField child elements.
 */
package com.ericsson.cms.devices.content.action.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "customFields")
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomField {
	
	//look up criteria
	@XmlAttribute(name = "assetList")
	private String assetList = "";

	//look up criteria
	@XmlAttribute(name = "lookUpCriteria")
	private String lookUpCriteria = "assetType";
	
	@XmlElement(name = "customField")
	private List<String> customFieldNameList;

	/**
	 * Falls back to "assetType" when the field is null or empty. Because JAXB uses field access
	 * here, marshalling writes the raw field, not this fallback.
	 */
	public String getLookUpCriteria() {
		if(this.lookUpCriteria!=null && !"".equals(lookUpCriteria)) {
			return lookUpCriteria;
		}
		return "assetType";
	}

	public void setLookUpCriteria(String lookUpCriteria) {
		this.lookUpCriteria = lookUpCriteria;
	}

	public String getAssetList() {
		return assetList;
	}

	public void setAssetList(String assetList) {
		this.assetList = assetList;
	}

	public List<String> getCustomFieldNameList() {
		return customFieldNameList;
	}

	public void setCustomFieldNameList(List<String> customFieldNameList) {
		this.customFieldNameList = customFieldNameList;
	}
}
