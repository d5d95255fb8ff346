package com.ericsson.cms.epgmgmt.etvinternal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for RowType_SGD_LINEUP complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="RowType_SGD_LINEUP">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="CL_ROW_ID" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         <element name="CL_STATION_NUM" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="CL_HEADEND_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="CL_DEVICE" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="CL_TMS_CHAN" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="CL_SERVICE_TIER" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="CL_EFFECTIVE_DATE" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         <element name="CL_EXPIRATION_DATE" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         <element name="CL_GENERIC" type="{}GenericType" maxOccurs="unbounded" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_LINEUP", propOrder = {
    "clrowid",
    "clstationnum",
    "clheadendid",
    "cldevice",
    "cltmschan",
    "clservicetier",
    "cleffectivedate",
    "clexpirationdate",
    "clgeneric"
})
public class RowTypeSGDLINEUP {

    // CL_ROW_ID is xs:decimal and maps to BigDecimal, which keeps the exact value with no
    // rounding.
    @XmlElement(name = "CL_ROW_ID", required = true)
    private BigDecimal clrowid;
    @XmlElement(name = "CL_STATION_NUM", required = true)
    private String clstationnum;
    // This id is a plain string; nothing in this class links it to a RowTypeSGDHEADEND instance.
    @XmlElement(name = "CL_HEADEND_ID", required = true)
    private String clheadendid;
    @XmlElement(name = "CL_DEVICE")
    private String cldevice;
    @XmlElement(name = "CL_TMS_CHAN", required = true)
    private String cltmschan;
    @XmlElement(name = "CL_SERVICE_TIER", required = true)
    private String clservicetier;
    // Both dates are xs:date and optional, so either may be null; no check here makes the
    // effective date come before the expiration date.
    @XmlElement(name = "CL_EFFECTIVE_DATE")
    private XMLGregorianCalendar cleffectivedate;
    @XmlElement(name = "CL_EXPIRATION_DATE")
    private XMLGregorianCalendar clexpirationdate;
    // CL_GENERIC repeats from zero to unbounded times and is null until the getter first allocates
    // it.
    @XmlElement(name = "CL_GENERIC")
    private List<GenericType> clgeneric;

    /**
     * Gets the value of the clrowid property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCLROWID() {
        return clrowid;
    }

    /**
     * Sets the value of the clrowid property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCLROWID(BigDecimal value) {
        this.clrowid = value;
    }

    /**
     * Gets the value of the clstationnum property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCLSTATIONNUM() {
        return clstationnum;
    }

    /**
     * Sets the value of the clstationnum property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCLSTATIONNUM(String value) {
        this.clstationnum = value;
    }

    /**
     * Gets the value of the clheadendid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCLHEADENDID() {
        return clheadendid;
    }

    /**
     * Sets the value of the clheadendid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCLHEADENDID(String value) {
        this.clheadendid = value;
    }

    /**
     * Gets the value of the cldevice property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCLDEVICE() {
        return cldevice;
    }

    /**
     * Sets the value of the cldevice property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCLDEVICE(String value) {
        this.cldevice = value;
    }

    /**
     * Gets the value of the cltmschan property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCLTMSCHAN() {
        return cltmschan;
    }

    /**
     * Sets the value of the cltmschan property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCLTMSCHAN(String value) {
        this.cltmschan = value;
    }

    /**
     * Gets the value of the clservicetier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCLSERVICETIER() {
        return clservicetier;
    }

    /**
     * Sets the value of the clservicetier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCLSERVICETIER(String value) {
        this.clservicetier = value;
    }

    /**
     * Gets the value of the cleffectivedate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCLEFFECTIVEDATE() {
        return cleffectivedate;
    }

    /**
     * Sets the value of the cleffectivedate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCLEFFECTIVEDATE(XMLGregorianCalendar value) {
        this.cleffectivedate = value;
    }

    /**
     * Gets the value of the clexpirationdate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCLEXPIRATIONDATE() {
        return clexpirationdate;
    }

    /**
     * Sets the value of the clexpirationdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCLEXPIRATIONDATE(XMLGregorianCalendar value) {
        this.clexpirationdate = value;
    }

    /**
     * Gets the value of the clgeneric property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the clgeneric property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCLGENERIC().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GenericType }
     * 
     * 
     */
    public List<GenericType> getCLGENERIC() {
        // Creating the list on first access means callers may call add on it without a null check.
        if (clgeneric == null) {
            clgeneric = new ArrayList<GenericType>();
        }
        // The caller gets the live list rather than a copy, so changes to it show up in the next
        // marshalled output.
        return this.clgeneric;
    }

}
