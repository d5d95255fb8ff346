package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CAST_NAME_ROLE_Type", propOrder = { "castfirstname", "castlastname", "castroledesc", "castseq", "language", "castimage" })
public class CASTNAMEROLEType {

    @XmlElement(name = "CAST_FIRST_NAME")
    protected String castfirstname;
    @XmlElement(name = "CAST_LAST_NAME")
    protected String castlastname;
    @XmlElement(name = "CAST_ROLE_DESC")
    protected String castroledesc;
    // Null fields, including a null CAST_SEQ, are left out of the output rather than written
    // empty.
    @XmlElement(name = "CAST_SEQ")
    protected BigDecimal castseq;
    // The row extractor substitutes en_US when the column is null or empty, so extracted entries
    // always carry a language.
    @XmlElement(name = "LANGUAGE")
    protected String language;
    // Repeated CAST_IMAGE elements, reachable only through the live list from getCASTIMAGE(). The
    // row extractor leaves it empty.
    @XmlElement(name = "CAST_IMAGE")
    protected List<String> castimage;

    /**
     * Gets the value of the castfirstname property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCASTFIRSTNAME() {
        return castfirstname;
    }

    /**
     * Sets the value of the castfirstname property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCASTFIRSTNAME(String value) {
        this.castfirstname = value;
    }

    /**
     * Gets the value of the castlastname property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCASTLASTNAME() {
        return castlastname;
    }

    /**
     * Sets the value of the castlastname property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCASTLASTNAME(String value) {
        this.castlastname = value;
    }

    /**
     * Gets the value of the castroledesc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCASTROLEDESC() {
        return castroledesc;
    }

    /**
     * Sets the value of the castroledesc property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCASTROLEDESC(String value) {
        this.castroledesc = value;
    }

    /**
     * Gets the value of the castseq property.
     * 
     * @return possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getCASTSEQ() {
        return castseq;
    }

    /**
     * Sets the value of the castseq property.
     * 
     * @param value
     *            allowed object is {@link BigDecimal }
     * 
     */
    public void setCASTSEQ(BigDecimal value) {
        this.castseq = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Gets the value of the castimage property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the castimage property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCASTIMAGE().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getCASTIMAGE() {
        if (castimage == null) {
            castimage = new ArrayList<String>();
        }
        return this.castimage;
    }

    @Override
    public String toString() {
        // Prints castimage as null until getCASTIMAGE() is first called, then as [] even if
        // nothing was added.
        return "CASTNAMEROLEType [castfirstname=" + castfirstname + ", castlastname=" + castlastname + ", castroledesc=" + castroledesc + ", castseq=" + castseq + ", language=" + language + ", castimage=" + castimage + "]";
    }
}
