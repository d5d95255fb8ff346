/*
 * Field mappings for one asset type, read from a "for" attribute and repeated "field" elements.
 */
package com.ericsson.cms.customrules.po;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mappings")
@XmlAccessorType(XmlAccessType.FIELD)
public class Mappings {

	/**
	 * CpProfileFieldMapping.getMappingByAssetType matches its argument against this attribute.
	 */
	@XmlAttribute(name = "for")
	private String forAssetType;

	@XmlElement(name = "field")
	private List<MappingField> fields;

	/**
	 * Linear scan that returns the first field whose name equals fieldName, so with duplicate
	 * names the earlier one wins; returns null when none match.
	 */
	public MappingField getFieldByName(String fieldName) {

		for (MappingField field : getFields()) {
			if (fieldName.equals(field.getName())) {
				return field;
			}
		}
		return null;
	}

	public String getForAssetType() {
		return forAssetType;
	}

	public void setForAssetType(String forAssetType) {
		this.forAssetType = forAssetType;
	}

	public List<MappingField> getFields() {
		return fields;
	}

	public void setFields(List<MappingField> fields) {
		this.fields = fields;
	}
}
