package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for customField complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customField", namespace = "http://contracts.example/contractmanager")
public class CustomField
    extends DependentResource
{

    /**
     * Boxed so that an absent attribute stays null and is not written back; the getter reports
     * null as false.
     */
    @XmlAttribute(name = "required")
    protected Boolean required;
    /**
     * The only attribute marked required, so schema validation rejects a custom field without a
     * data type.
     */
    @XmlAttribute(name = "dataType", required = true)
    protected String dataType;
    /**
     * Kept as a string whatever the data type is; converting it is left to whoever reads the data
     * type.
     */
    @XmlAttribute(name = "defaultValue")
    protected String defaultValue;
    /**
     * Nothing here checks that the minimum is at most the maximum or that either is non-negative;
     * both may be null.
     */
    @XmlAttribute(name = "minimumLength")
    protected Integer minimumLength;
    @XmlAttribute(name = "maximumLength")
    protected Integer maximumLength;
    /**
     * Null when unset, so sorting by order has to handle missing values.
     */
    @XmlAttribute(name = "order")
    protected Integer order;

    /**
     * Gets the value of the required property, false when unset.
     * 
     */
    public boolean isRequired() {
        // A missing attribute reads as false, so callers cannot tell unset from explicitly false
        // through this getter.
        if (required == null) {
            return false;
        } else {
            return required;
        }
    }

    /**
     * Sets the value of the required property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRequired(Boolean value) {
        this.required = value;
    }

    /**
     * Gets the value of the dataType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Sets the value of the dataType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataType(String value) {
        this.dataType = value;
    }

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the minimumLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMinimumLength() {
        return minimumLength;
    }

    /**
     * Sets the value of the minimumLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMinimumLength(Integer value) {
        this.minimumLength = value;
    }

    /**
     * Gets the value of the maximumLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaximumLength() {
        return maximumLength;
    }

    /**
     * Sets the value of the maximumLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaximumLength(Integer value) {
        this.maximumLength = value;
    }

    /**
     * Gets the value of the order property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Sets the value of the order property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setOrder(Integer value) {
        this.order = value;
    }

}
