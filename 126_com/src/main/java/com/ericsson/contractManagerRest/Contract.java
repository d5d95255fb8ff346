package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for contract complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contract", namespace = "http://contracts.example/contractmanager")
public class Contract
    extends CoreResource
{

    /**
     * Carried as an XML attribute on the contract element, so it must stay a simple value; a null
     * value means the attribute is left out when marshalled.
     */
    @XmlAttribute(name = "copyrightHolderId")
    protected String copyrightHolderId;
    /**
     * Schema type date maps to xs:date, so only the date part and an optional timezone are
     * written; any time-of-day fields set on the calendar are not meant for this attribute.
     */
    @XmlAttribute(name = "creationDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar creationDate;

    /**
     * Gets the value of the copyrightHolderId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCopyrightHolderId() {
        return copyrightHolderId;
    }

    /**
     * Sets the value of the copyrightHolderId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCopyrightHolderId(String value) {
        this.copyrightHolderId = value;
    }

    /**
     * Gets the value of the creationDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the value of the creationDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCreationDate(XMLGregorianCalendar value) {
        this.creationDate = value;
    }

}
