package com.ericsson.cms.epgmgmt.etvinternal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SeriesInformation complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="SeriesInformation">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SeriesIdentifier" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SeriesAttribute" type="{}SeriesAttribute_Type" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeriesInformation", propOrder = { "seriesIdentifier", "seriesAttribute" })
public class SeriesInformation {

    // SeriesIdentifier is written first and is required by the schema. JAXB leaves out a null
    // value instead of rejecting it, so the output would then not match the schema.
    @XmlElement(name = "SeriesIdentifier", required = true)
    protected String                 seriesIdentifier;
    // Written once per list entry, after SeriesIdentifier as fixed by propOrder, with no wrapper
    // element.
    @XmlElement(name = "SeriesAttribute")
    protected List<SeriesAttributeType> seriesAttribute;

    public String getSeriesIdentifier() {
        return seriesIdentifier;
    }

    public void setSeriesIdentifier(String value) {
        this.seriesIdentifier = value;
    }

    /**
     * Gets the value of the seriesAttribute property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the seriesAttribute property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSeriesAttribute().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link SeriesAttributeType }
     * 
     * 
     */
    public List<SeriesAttributeType> getSeriesAttribute() {
        // Created on first access, so the getter never returns null. A null list and an empty list
        // both write no SeriesAttribute element.
        if (seriesAttribute == null) {
            seriesAttribute = new ArrayList<SeriesAttributeType>();
        }
        return this.seriesAttribute;
    }

}
