package com.ericsson.contractManagerRest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for license complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "license", namespace = "http://contracts.example/contractmanager", propOrder = {
    "notes",
    "licenseDetail",
    "active",
    "assetId"
})
public class License
    extends CoreResource
{

    // Element names are capitalised and namespaced, so XML using other case or another namespace
    // will not bind to these fields.
    @XmlElement(name = "Notes", namespace = "http://contracts.example/contractmanager")
    protected String notes;
    // Marked required, yet the list may still be empty; the getter never returns null.
    @XmlElement(name = "LicenseDetail", namespace = "http://contracts.example/contractmanager", required = true)
    protected List<LicenseDetail> licenseDetail;
    // Boxed, so null means the element was absent; isActive returns it as is and can return null.
    @XmlElement(name = "Active", namespace = "http://contracts.example/contractmanager")
    protected Boolean active;
    // Each entry is typed as xs:anyURI; the element repeats once per asset id.
    @XmlElement(name = "AssetId", namespace = "http://contracts.example/contractmanager")
    @XmlSchemaType(name = "anyURI")
    protected List<String> assetId;
    // Attributes are not part of the propOrder sequence, which lists only child elements.
    @XmlAttribute(name = "dealId")
    protected String dealId;
    @XmlAttribute(name = "creationDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar creationDate;
    // A plain string attribute that is left out of the output when null.
    @XmlAttribute(name = "contentProvider")
    protected String contentProvider;

    /**
     * Gets the value of the notes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets the value of the notes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNotes(String value) {
        this.notes = value;
    }

    /**
     * Gets the value of the licenseDetail property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the licenseDetail property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getLicenseDetail().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link LicenseDetail }
     * 
     * 
     */
    public List<LicenseDetail> getLicenseDetail() {
        // Created on first access so callers can always add to it; a license that never calls this
        // marshals no detail elements.
        if (licenseDetail == null) {
            licenseDetail = new ArrayList<LicenseDetail>();
        }
        return this.licenseDetail;
    }

    /**
     * Gets the value of the active property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isActive() {
        return active;
    }

    /**
     * Sets the value of the active property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setActive(Boolean value) {
        this.active = value;
    }

    /**
     * Gets the value of the assetId property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the assetId property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAssetId().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAssetId() {
        // Same lazy creation as the detail list: the returned list is the stored one, so adding to
        // it changes the license.
        if (assetId == null) {
            assetId = new ArrayList<String>();
        }
        return this.assetId;
    }

    /**
     * Gets the value of the dealId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDealId() {
        return dealId;
    }

    /**
     * Sets the value of the dealId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDealId(String value) {
        this.dealId = value;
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

    /**
     * Gets the value of the contentProvider property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContentProvider() {
        return contentProvider;
    }

    /**
     * Sets the value of the contentProvider property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContentProvider(String value) {
        this.contentProvider = value;
    }

}
