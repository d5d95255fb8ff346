/*
 * Maps a distribution row of the contract manager's XML through JAXB, with every field as an
 * attribute. It holds costs, three dates and three named values, two of which are each paired with
 * a create flag. It is a plain bean: nothing here checks the dates against each other, and nothing
 * links a flag to its value.
 */
package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A distribution row; the create flags allow unknown delivery methods, media types and ownerships to be added.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "distributionManagement", namespace = "http://contracts.example/contractmanager")
public class DistributionManagement {

    /**
     * A Float wrapper, so a missing cost stays null instead of becoming 0.
     */
    @XmlAttribute(name = "cost")
    protected Float cost;
    /**
     * The three dates are declared as xs:date for the XML schema.
     */
    @XmlAttribute(name = "deliveryDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar deliveryDate;
    @XmlAttribute(name = "dueDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dueDate;
    @XmlAttribute(name = "returnDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar returnDate;
    /**
     * The method name and its create flag are set separately; nothing here requires the flag when
     * the name is new.
     */
    @XmlAttribute(name = "deliveryMethod")
    protected String deliveryMethod;
    @XmlAttribute(name = "deliveryMethodCreate")
    protected Boolean deliveryMethodCreate;
    @XmlAttribute(name = "mediaType")
    protected String mediaType;
    @XmlAttribute(name = "mediaTypeCreate")
    protected Boolean mediaTypeCreate;
    /**
     * Unlike the other three named values, the meta format has no create flag.
     */
    @XmlAttribute(name = "metaFormat")
    protected String metaFormat;
    @XmlAttribute(name = "ownership")
    protected String ownership;
    @XmlAttribute(name = "ownershipCreate")
    protected Boolean ownershipCreate;

    public Float getCost() {
        return cost;
    }

    public void setCost(Float value) {
        this.cost = value;
    }

    public XMLGregorianCalendar getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(XMLGregorianCalendar value) {
        this.deliveryDate = value;
    }

    public XMLGregorianCalendar getDueDate() {
        return dueDate;
    }

    public void setDueDate(XMLGregorianCalendar value) {
        this.dueDate = value;
    }

    public XMLGregorianCalendar getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(XMLGregorianCalendar value) {
        this.returnDate = value;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String value) {
        this.deliveryMethod = value;
    }

    /**
     * May return null when the flag was absent, which is not the same as false; check before
     * unboxing.
     */
    public Boolean isDeliveryMethodCreate() {
        return deliveryMethodCreate;
    }

    public void setDeliveryMethodCreate(Boolean value) {
        this.deliveryMethodCreate = value;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public Boolean isMediaTypeCreate() {
        return mediaTypeCreate;
    }

    public void setMediaTypeCreate(Boolean value) {
        this.mediaTypeCreate = value;
    }

    public String getMetaFormat() {
        return metaFormat;
    }

    public void setMetaFormat(String value) {
        this.metaFormat = value;
    }

    public String getOwnership() {
        return ownership;
    }

    public void setOwnership(String value) {
        this.ownership = value;
    }

    public Boolean isOwnershipCreate() {
        return ownershipCreate;
    }

    public void setOwnershipCreate(Boolean value) {
        this.ownershipCreate = value;
    }
}
