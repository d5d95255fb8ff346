package com.ericsson.cms.sites.distribution.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}distributionTemplate" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "distributionTemplate" })
@XmlRootElement(name = "distributionTemplates")
public class DistributionTemplates {

	// Marked required for the schema, though JAXB does not reject a missing element on unmarshal
	// unless validation is turned on.
	@XmlElement(required = true)
	protected List<DistributionTemplate> distributionTemplate;

	/**
	 * Gets the value of the distributionTemplate property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the distributionTemplate property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDistributionTemplate().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DistributionTemplate }
	 * 
	 * 
	 */
	public List<DistributionTemplate> getDistributionTemplate() {
		// The list is created on first access, so a document that carries no distributionTemplate
		// elements still yields an empty list here, never null.
		if (distributionTemplate == null) {
			distributionTemplate = new ArrayList<DistributionTemplate>();
		}
		// The live field is returned rather than a copy, so callers add to or remove from the list
		// held by this object.
		return this.distributionTemplate;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}templateName"/>
	 *         &lt;element ref="{}associatedResourceGroupName"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "templateName", "associatedResourceGroupName" })
	public static class DistributionTemplate {

		// Both child elements are required and must appear in the order given by propOrder,
		// templateName first.
		@XmlElement(required = true)
		protected String templateName;
		@XmlElement(required = true)
		protected String associatedResourceGroupName;

		/**
		 * Gets the value of the templateName property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getTemplateName() {
			// Null when the element was absent or empty and no setter has been called.
			return templateName;
		}

		/**
		 * Sets the value of the templateName property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setTemplateName(String value) {
			this.templateName = value;
		}

		/**
		 * Gets the value of the associatedResourceGroupName property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getAssociatedResourceGroupName() {
			return associatedResourceGroupName;
		}

		/**
		 * Sets the value of the associatedResourceGroupName property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setAssociatedResourceGroupName(String value) {
			// No check is made here, so a null or blank group name is stored as given.
			this.associatedResourceGroupName = value;
		}

	}

}
