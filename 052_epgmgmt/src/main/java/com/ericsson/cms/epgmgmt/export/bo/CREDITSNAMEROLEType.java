package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CREDITS_NAME_ROLE_Type", propOrder = { "creditsfirstname", "creditslastname", "creditsroledesc", "creditsseq", "creditslanguage", "creditimage" })
public class CREDITSNAMEROLEType {

    @XmlElement(name = "CREDITS_FIRST_NAME")
    protected String creditsfirstname;
    @XmlElement(name = "CREDITS_LAST_NAME")
    protected String creditslastname;
    @XmlElement(name = "CREDITS_ROLE_DESC")
    protected String creditsroledesc;
    // BigDecimal, so a NULL SEQ column stays null and CREDITS_SEQ is left out rather than written
    // as zero.
    @XmlElement(name = "CREDITS_SEQ")
    protected BigDecimal creditsseq;
    // Written as LANGUAGE even though the field is creditslanguage. The row extractor defaults it
    // to en_US.
    @XmlElement(name = "LANGUAGE")
    protected String creditslanguage;
    // Repeated CREDIT_IMAGE elements, reachable only through the live list from getCREDITIMAGE().
    // The row extractor leaves it empty.
    @XmlElement(name = "CREDIT_IMAGE")
    protected List<String> creditimage;

    /**
     * Gets the value of the creditsfirstname property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCREDITSFIRSTNAME() {
        return creditsfirstname;
    }

    /**
     * Sets the value of the creditsfirstname property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCREDITSFIRSTNAME(String value) {
        this.creditsfirstname = value;
    }

    /**
     * Gets the value of the creditslastname property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCREDITSLASTNAME() {
        return creditslastname;
    }

    /**
     * Sets the value of the creditslastname property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCREDITSLASTNAME(String value) {
        this.creditslastname = value;
    }

    /**
     * Gets the value of the creditsroledesc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCREDITSROLEDESC() {
        return creditsroledesc;
    }

    /**
     * Sets the value of the creditsroledesc property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCREDITSROLEDESC(String value) {
        this.creditsroledesc = value;
    }

    /**
     * Gets the value of the creditsseq property.
     * 
     * @return possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getCREDITSSEQ() {
        return creditsseq;
    }

    /**
     * Sets the value of the creditsseq property.
     * 
     * @param value
     *            allowed object is {@link BigDecimal }
     * 
     */
    public void setCREDITSSEQ(BigDecimal value) {
        this.creditsseq = value;
    }

    /**
     * Gets the value of the creditimage property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the creditimage property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCREDITIMAGE().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getCREDITIMAGE() {
        if (creditimage == null) {
            creditimage = new ArrayList<String>();
        }
        return this.creditimage;
    }

    // Only the fields matter to JAXB, so these accessor names have no effect on the XML.
    public String getCreditslanguage() {
        return creditslanguage;
    }

    public void setCreditslanguage(String creditslanguage) {
        this.creditslanguage = creditslanguage;
    }

    @Override
    public String toString() {
        // Prints creditimage as null until getCREDITIMAGE() is first called, then as [] even if
        // nothing was added.
        return "CREDITSNAMEROLEType [creditsfirstname=" + creditsfirstname + ", creditslastname=" + creditslastname + ", creditsroledesc=" + creditsroledesc + ", creditsseq=" + creditsseq + ", creditslanguage=" + creditslanguage + ", creditimage=" + creditimage + "]";
    }
}
