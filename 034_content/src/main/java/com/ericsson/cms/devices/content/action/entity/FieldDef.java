/*
 * Describes one field for JAXB, with all four properties as XML attributes, and turns its path
 * into an XPath. When the field is flagged as custom, the path is wrapped in a CustomField name
 * lookup.
 */
package com.ericsson.cms.devices.content.action.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class FieldDef {
	@XmlAttribute
	private boolean isCustomField;
	@XmlAttribute
	private String assetTypes;
	@XmlAttribute
	private String path;
	@XmlAttribute
	private String value;
	
	public String getXPath(){
		if(isCustomField()){//custom field
			return "/Fields/CustomFields/CustomField[@name="+path+"]/@value";
		}else{//general field
			return path;
		}
	}
	public boolean isCustomField() {
		return isCustomField;
	}
	public void setCustomField(boolean isCustomField) {
		this.isCustomField = isCustomField;
	}
	public String getAssetTypes() {
		return assetTypes;
	}
	public void setAssetTypes(String assetTypes) {
		this.assetTypes = assetTypes;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
