package com.ericsson.cms.epgmgmt.etvinternal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds fields directly, and propOrder fixes the element order on output, so any
 * field added or renamed must also appear in this list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_STATION", propOrder = {"stationnum",
    "stationtimezone",
    "stationname",
    "stationcallsign",
    "stationaffil",
    "stationcity",
    "stationstate",
    "stationzipcode",
    "stationcountry",
    "dmaname",
    "dmanum",
    "fccchannelnum",
    "programgenre",
    "userdata",
    "stationgeneric",
    "stationimage"})
public class RowTypeSGDSTATION {

    // STATION_NUM is declared required for schema purposes only; a row read without it leaves this
    // field null.
    @XmlElement(name = "STATION_NUM", required = true)
    protected String stationnum;
    @XmlElement(name = "STATION_TIME_ZONE")
    protected String stationtimezone;
    @XmlElement(name = "STATION_NAME")
    protected String stationname;
    @XmlElement(name = "STATION_CALL_SIGN")
    protected String stationcallsign;
    @XmlElement(name = "STATION_AFFIL")
    protected String stationaffil;
    @XmlElement(name = "STATION_CITY")
    protected String stationcity;
    @XmlElement(name = "STATION_STATE")
    protected String stationstate;
    @XmlElement(name = "STATION_ZIP_CODE")
    protected String stationzipcode;
    @XmlElement(name = "STATION_COUNTRY")
    protected String stationcountry;
    @XmlElement(name = "DMA_NAME")
    protected String dmaname;
    // Numeric codes are held as BigDecimal, so comparisons should use compareTo: for example, "5"
    // and "5.0" are not equal under equals.
    @XmlElement(name = "DMA_NUM")
    protected BigDecimal dmanum;
    @XmlElement(name = "FCC_CHANNEL_NUM")
    protected BigDecimal fccchannelnum;
    @XmlElement(name = "PROGRAM_GENRE")
    protected String programgenre;
    // Zero or more USER_DATA entries are allowed. The list is created on first access and is never
    // null when returned by its getter.
    @XmlElement(name = "USER_DATA")
    protected List<OrderDataType> userdata;
    @XmlElement(name = "STATION_GENERIC")
    protected List<GenericType> stationgeneric;
    @XmlElement(name = "STATION_IMAGE")
    protected List<String> stationimage;

    /**
     * Gets the value of the stationnum property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONNUM() {
        return stationnum;
    }

    /**
     * Sets the value of the stationnum property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONNUM(String value) {
        this.stationnum = value;
    }

    /**
     * Gets the value of the stationtimezone property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONTIMEZONE() {
        return stationtimezone;
    }

    /**
     * Sets the value of the stationtimezone property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONTIMEZONE(String value) {
        this.stationtimezone = value;
    }

    /**
     * Gets the value of the stationname property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONNAME() {
        return stationname;
    }

    /**
     * Sets the value of the stationname property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONNAME(String value) {
        this.stationname = value;
    }

    /**
     * Gets the value of the stationcallsign property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONCALLSIGN() {
        return stationcallsign;
    }

    /**
     * Sets the value of the stationcallsign property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONCALLSIGN(String value) {
        this.stationcallsign = value;
    }

    /**
     * Gets the value of the stationaffil property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONAFFIL() {
        return stationaffil;
    }

    /**
     * Sets the value of the stationaffil property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONAFFIL(String value) {
        this.stationaffil = value;
    }

    /**
     * Gets the value of the stationcity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONCITY() {
        return stationcity;
    }

    /**
     * Sets the value of the stationcity property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONCITY(String value) {
        this.stationcity = value;
    }

    /**
     * Gets the value of the stationstate property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONSTATE() {
        return stationstate;
    }

    /**
     * Sets the value of the stationstate property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONSTATE(String value) {
        this.stationstate = value;
    }

    /**
     * Gets the value of the stationzipcode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONZIPCODE() {
        return stationzipcode;
    }

    /**
     * Sets the value of the stationzipcode property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONZIPCODE(String value) {
        this.stationzipcode = value;
    }

    /**
     * Gets the value of the stationcountry property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTATIONCOUNTRY() {
        return stationcountry;
    }

    /**
     * Sets the value of the stationcountry property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTATIONCOUNTRY(String value) {
        this.stationcountry = value;
    }

    /**
     * Gets the value of the dmaname property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDMANAME() {
        return dmaname;
    }

    /**
     * Sets the value of the dmaname property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setDMANAME(String value) {
        this.dmaname = value;
    }

    /**
     * Gets the value of the dmanum property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getDMANUM() {
        return dmanum;
    }

    /**
     * Sets the value of the dmanum property.
     *
     * @param value allowed object is
     * {@link BigDecimal }
     */
    public void setDMANUM(BigDecimal value) {
        this.dmanum = value;
    }

    /**
     * Gets the value of the fccchannelnum property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getFCCCHANNELNUM() {
        return fccchannelnum;
    }

    /**
     * Sets the value of the fccchannelnum property.
     *
     * @param value allowed object is
     * {@link BigDecimal }
     */
    public void setFCCCHANNELNUM(BigDecimal value) {
        this.fccchannelnum = value;
    }

    /**
     * Gets the value of the programgenre property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPROGRAMGENRE() {
        return programgenre;
    }

    /**
     * Sets the value of the programgenre property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setPROGRAMGENRE(String value) {
        this.programgenre = value;
    }

    /**
     * Gets the value of the userdata property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the userdata property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUSERDATA().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OrderDataType }
     *
     *
     */
    public List<OrderDataType> getUSERDATA() {
        // The stored list is created on first use and returned directly, so additions made through
        // it are marshalled.
        if (userdata == null) {
            userdata = new ArrayList<OrderDataType>();
        }
        return this.userdata;
    }

    /**
     * Gets the value of the stationgeneric property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stationgeneric property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSTATIONGENERIC().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GenericType }
     *
     *
     */
    public List<GenericType> getSTATIONGENERIC() {
        if (stationgeneric == null) {
            stationgeneric = new ArrayList<GenericType>();
        }
        return this.stationgeneric;
    }

    /**
     * Gets the value of the stationimage property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stationimage property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSTATIONIMAGE().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getSTATIONIMAGE() {
        // An empty image list yields no STATION_IMAGE elements, which is the same output as a list
        // that was never created.
        if (stationimage == null) {
            stationimage = new ArrayList<String>();
        }
        return this.stationimage;
    }
}
