package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Output element order follows propOrder, which lists Java field names. Adding, removing or
 * renaming a field without updating the list makes JAXBContext creation fail. Because access is
 * FIELD, the upper-case accessor names have no effect on the XML.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "RowType_SGD_HEADEND",
        propOrder = {"heheadendid", "hecommunityname", "hecountyname", "hecountysize", "hestcountycode", "hestateserved",
                     "hezipcode", "hedmacode", "hedmaname", "hemsocode", "hedmarank", "heheadendname", "heheadendlocation",
                     "hemsoname", "hetimezonecode", "heheadendtype", "heheadendcountry", "hegeneric"})
public class RowTypeSGDHEADEND {

    // HE_HEADEND_ID, HE_HEADEND_LOCATION, HE_MSO_NAME and HE_TIME_ZONE_CODE are the required
    // elements. JAXB does not supply values for them, so whoever fills the row must set all four.
    @XmlElement(name = "HE_HEADEND_ID", required = true)
    protected String heheadendid;
    @XmlElement(name = "HE_COMMUNITY_NAME")
    protected String hecommunityname;
    @XmlElement(name = "HE_COUNTY_NAME")
    protected String hecountyname;
    @XmlElement(name = "HE_COUNTY_SIZE")
    protected String hecountysize;
    @XmlElement(name = "HE_ST_COUNTY_CODE")
    protected String hestcountycode;
    @XmlElement(name = "HE_STATE_SERVED")
    protected String hestateserved;
    @XmlElement(name = "HE_ZIP_CODE")
    protected String hezipcode;
    @XmlElement(name = "HE_DMA_CODE")
    protected String hedmacode;
    @XmlElement(name = "HE_DMA_NAME")
    protected String hedmaname;
    // The MSO code is the only numeric field and is marshalled as a BigDecimal. All the other
    // codes, including the DMA rank and the county size, stay strings, so their text passes
    // through unchanged.
    @XmlElement(name = "HE_MSO_CODE")
    protected BigDecimal hemsocode;
    @XmlElement(name = "HE_DMA_RANK")
    protected String hedmarank;
    @XmlElement(name = "HE_HEADEND_NAME")
    protected String heheadendname;
    // Required in the schema, but a null value is still omitted rather than rejected when
    // marshalling.
    @XmlElement(name = "HE_HEADEND_LOCATION", required = true)
    protected String heheadendlocation;
    @XmlElement(name = "HE_MSO_NAME", required = true)
    protected String hemsoname;
    @XmlElement(name = "HE_TIME_ZONE_CODE", required = true)
    protected String hetimezonecode;
    // Typed as the HeadendType enum, so only values that map to one of its constants can be stored
    // here. Free text from the source must be converted before it is set.
    @XmlElement(name = "HE_HEADEND_TYPE")
    protected HeadendType heheadendtype;
    @XmlElement(name = "HE_HEADEND_COUNTRY")
    protected String heheadendcountry;
    // HE_GENERIC may repeat. While the list is null or empty no HE_GENERIC element is written.
    @XmlElement(name = "HE_GENERIC")
    protected List<GenericType> hegeneric;

    /**
     * Gets the value of the headendid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEHEADENDID() {
        return heheadendid;
    }

    /**
     * Sets the value of the headendid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEHEADENDID(String value) {
        this.heheadendid = value;
    }

    /**
     * Gets the value of the communityname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHECOMMUNITYNAME() {
        return hecommunityname;
    }

    /**
     * Sets the value of the communityname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHECOMMUNITYNAME(String value) {
        this.hecommunityname = value;
    }

    /**
     * Gets the value of the countyname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHECOUNTYNAME() {
        return hecountyname;
    }

    /**
     * Sets the value of the countyname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHECOUNTYNAME(String value) {
        this.hecountyname = value;
    }

    /**
     * Gets the value of the countysize property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHECOUNTYSIZE() {
        return hecountysize;
    }

    /**
     * Sets the value of the countysize property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHECOUNTYSIZE(String value) {
        this.hecountysize = value;
    }

    /**
     * Gets the value of the stcountycode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHESTCOUNTYCODE() {
        return hestcountycode;
    }

    /**
     * Sets the value of the stcountycode property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHESTCOUNTYCODE(String value) {
        this.hestcountycode = value;
    }

    /**
     * Gets the value of the stateserved property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHESTATESERVED() {
        return hestateserved;
    }

    /**
     * Sets the value of the stateserved property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHESTATESERVED(String value) {
        this.hestateserved = value;
    }

    /**
     * Gets the value of the zipcode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEZIPCODE() {
        return hezipcode;
    }

    /**
     * Sets the value of the zipcode property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEZIPCODE(String value) {
        this.hezipcode = value;
    }

    /**
     * Gets the value of the dmacode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEDMACODE() {
        return hedmacode;
    }

    /**
     * Sets the value of the dmacode property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEDMACODE(String value) {
        this.hedmacode = value;
    }

    /**
     * Gets the value of the dmaname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEDMANAME() {
        return hedmaname;
    }

    /**
     * Sets the value of the dmaname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEDMANAME(String value) {
        this.hedmaname = value;
    }

    /**
     * Gets the value of the msocode property.
     *
     * @return possible object is {@link BigDecimal }
     *
     */
    public BigDecimal getHEMSOCODE() {
        // Returns the stored reference, or null when no MSO code was set.
        return hemsocode;
    }

    /**
     * Sets the value of the msocode property.
     *
     * @param value allowed object is {@link BigDecimal }
     *
     */
    public void setHEMSOCODE(BigDecimal value) {
        this.hemsocode = value;
    }

    /**
     * Gets the value of the dmarank property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEDMARANK() {
        return hedmarank;
    }

    /**
     * Sets the value of the dmarank property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEDMARANK(String value) {
        this.hedmarank = value;
    }

    /**
     * Gets the value of the headendname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEHEADENDNAME() {
        return heheadendname;
    }

    /**
     * Sets the value of the headendname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEHEADENDNAME(String value) {
        this.heheadendname = value;
    }

    /**
     * Gets the value of the headendlocation property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEHEADENDLOCATION() {
        return heheadendlocation;
    }

    /**
     * Sets the value of the headendlocation property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEHEADENDLOCATION(String value) {
        this.heheadendlocation = value;
    }

    /**
     * Gets the value of the msoname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEMSONAME() {
        return hemsoname;
    }

    /**
     * Sets the value of the msoname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEMSONAME(String value) {
        this.hemsoname = value;
    }

    /**
     * Gets the value of the timezonecode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHETIMEZONECODE() {
        return hetimezonecode;
    }

    /**
     * Sets the value of the timezonecode property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHETIMEZONECODE(String value) {
        this.hetimezonecode = value;
    }

    /**
     * Gets the value of the headendtype property.
     *
     * @return possible object is {@link HeadendType }
     *
     */
    public HeadendType getHEHEADENDTYPE() {
        // Null when the source had no headend type.
        return heheadendtype;
    }

    /**
     * Sets the value of the headendtype property.
     *
     * @param value allowed object is {@link HeadendType }
     *
     */
    public void setHEHEADENDTYPE(HeadendType value) {
        this.heheadendtype = value;
    }

    /**
     * Gets the value of the headendcountry property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getHEHEADENDCOUNTRY() {
        return heheadendcountry;
    }

    /**
     * Sets the value of the headendcountry property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setHEHEADENDCOUNTRY(String value) {
        this.heheadendcountry = value;
    }

    /**
     * Gets the value of the generic property.
     *
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the generic
     * property.
     *
     * <p>For example, to add a new item, do as follows:
     *
     * <pre>
     * getHEGENERIC().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list {@link GenericType }
     *
     *
     */
    public List<GenericType> getHEGENERIC() {
        // The list is created on first access so callers can add to it without a null check. Just
        // reading through this getter also replaces the null field with an empty list, which still
        // marshals to no elements.
        if (hegeneric == null) {
            hegeneric = new ArrayList<GenericType>();
        }
        // This is the live list, not a copy, and it is the only way to change HE_GENERIC because
        // there is no setter.
        return this.hegeneric;
    }

}
