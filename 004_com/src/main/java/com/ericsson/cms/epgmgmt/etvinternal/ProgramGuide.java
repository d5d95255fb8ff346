package com.ericsson.cms.epgmgmt.etvinternal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * TMS Listings File Schema
 * 
 * <p>Java class for ProgramGuide complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="ProgramGuide">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <all>
 *         <element ref="{}SlicerGuideData"/>
 *       </all>
 *       <attribute name="Spec_Version">
 *         <simpleType>
 *           <restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           </restriction>
 *         </simpleType>
 *       </attribute>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProgramGuide", propOrder = {
})
public class ProgramGuide {

    // Declared under an all group with an empty propOrder, so its position among child elements
    // carries no meaning.
    @XmlElement(name = "SlicerGuideData", required = true)
    private SchemaTypeSGD slicerGuideData;
    @XmlAttribute(name = "Spec_Version")
    private String specVersion;

    /**
     * Gets the value of the slicerGuideData property.
     * 
     * @return
     *     possible object is
     *     {@link SchemaTypeSGD }
     *     
     */
    public SchemaTypeSGD getSlicerGuideData() {
        return slicerGuideData;
    }

    /**
     * Sets the value of the slicerGuideData property.
     * 
     * @param value
     *     allowed object is
     *     {@link SchemaTypeSGD }
     *     
     */
    public void setSlicerGuideData(SchemaTypeSGD value) {
        this.slicerGuideData = value;
    }

    /**
     * Gets the value of the specVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSpecVersion() {
    	// Absence of the attribute reads as "3.0", but the field stays null, so marshalling still
    	// leaves Spec_Version out unless it is set explicitly.
    	if (specVersion == null)
    		return "3.0";
    	else
    		return specVersion;
    }

    /**
     * Sets the value of the specVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSpecVersion(String value) {
        this.specVersion = value;
    }

}
