package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder lets the child elements appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProgramGuide", propOrder = {

})
public class ProgramGuide {
	@XmlElement(name = "SlicerGuideData", required = true)
	private SchemaTypeSGD slicerGuideData;
	// Spec_Version is optional; getSpecVersion gives 3.0 when it is unset.
	@XmlAttribute(name = "Spec_Version")
	private String specVersion;

	/**
	 * Gets the value of the slicerGuideData property.
	 * 
	 * @return possible object is {@link SchemaTypeSGD }
	 * 
	 */
	public SchemaTypeSGD getSlicerGuideData() {
		return slicerGuideData;
	}

	/**
	 * Sets the value of the slicerGuideData property.
	 * 
	 * @param value
	 *            allowed object is {@link SchemaTypeSGD }
	 * 
	 */
	public void setSlicerGuideData(SchemaTypeSGD value) {
		this.slicerGuideData = value;
	}

	/**
	 * Gets the value of the specVersion property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSpecVersion() {
		// Only the getter supplies the default; the field stays null, so the attribute is left out
		// unless set.
		if (specVersion == null) {
			return "3.0";
		} else {
			return specVersion;
		}
	}

	/**
	 * Sets the value of the specVersion property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSpecVersion(String value) {
		this.specVersion = value;
	}

}
