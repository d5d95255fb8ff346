/*
 * JAXB-mapped audio component of the guide XML, bound by field access. It has Type and Language as
 * required attributes and a list of ComponentAttribute child elements. AudioComponentTypeExtractor
 * fills the two attributes from a row; entries are added through the live list returned by
 * getComponentAttribute.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudioComponent_Type", propOrder = { "componentAttribute" })
public class AudioComponentType {
	@XmlElement(name = "ComponentAttribute", required = true)
	private List<ComponentAttribute> componentAttribute;
	@XmlAttribute(name = "Type", required = true)
	private String type;
	@XmlAttribute(name = "Language", required = true)
	private String language;

	public List<ComponentAttribute> getComponentAttribute() {
		// Creates the list on first access so callers can add to it directly. The returned list is
		// the stored one, not a copy.
		if (componentAttribute == null) {
			componentAttribute = new ArrayList<ComponentAttribute>();
		}
		return componentAttribute;
	}

	public void setComponentAttribute(List<ComponentAttribute> componentAttribute) {
		this.componentAttribute = componentAttribute;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String value) {
		this.language = value;
	}

}
