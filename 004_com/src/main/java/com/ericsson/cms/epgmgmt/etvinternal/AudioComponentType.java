package com.ericsson.cms.epgmgmt.etvinternal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AudioComponent_Type complex type.
 * 
 * <p>
 * 
 * <pre>
 * <complexType name="AudioComponent_Type">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="ComponentAttribute" type="{}ComponentAttribute" maxOccurs="unbounded"/>
 *       </sequence>
 *       <attribute name="Type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="Language" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudioComponent_Type", propOrder = { "componentAttribute" })
public class AudioComponentType {

	// Marked required, so the schema expects at least one ComponentAttribute; an empty list still
	// marshals with no elements and no error from this class.
	@XmlElement(name = "ComponentAttribute", required = true)
	private List<ComponentAttribute> componentAttribute;
	// Type and Language are required XML attributes, but nothing here rejects null; a null value
	// is simply left off when marshalled.
	@XmlAttribute(name = "Type", required = true)
	private String type;
	@XmlAttribute(name = "Language", required = true)
	private String language;

	/**
	 * Gets the value of the componentAttribute property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the componentAttribute property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getComponentAttribute().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ComponentAttribute }
	 * 
	 * 
	 */
	public List<ComponentAttribute> getComponentAttribute() {
		// Created lazily so callers never see null; reading the getter on an object with no
		// attributes therefore allocates an empty list.
		if (componentAttribute == null) {
			componentAttribute = new ArrayList<ComponentAttribute>();
		}
		// The live list is returned, not a copy, so callers add or remove items directly and no
		// setter is needed.
		return this.componentAttribute;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Gets the value of the language property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Sets the value of the language property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLanguage(String value) {
		this.language = value;
	}

}
