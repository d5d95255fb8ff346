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
 * <p>
 * Java class for RowType_SGD_STATION complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="RowType_SGD_STATION">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="STATION_NUM" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="STATION_TIME_ZONE" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="STATION_NAME" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="STATION_CALL_SIGN" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="STATION_AFFIL" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="STATION_CITY" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="STATION_STATE" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="STATION_ZIP_CODE" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="STATION_COUNTRY" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DMA_NAME" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="DMA_NUM" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="FCC_CHANNEL_NUM" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="PROGRAM_GENRE" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="USER_DATA" type="{}UserData" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="STATION_GENERIC" type="{}GenericType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="STATION_IMAGE" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_STATION", propOrder = { "stationnum", "stationtimezone", "stationname", "stationcallsign", "stationaffil", "stationcity", "stationstate",
        "stationzipcode", "stationcountry", "dmaname", "dmanum", "fccchannelnum", "programgenre", "userdata", "stationgeneric", "stationimage" })
public class RowTypeSGDSTATION {

    // STATION_NUM is the one element the schema requires. JAXB does not check required when
    // marshalling, so a null value is left out of the row instead of causing an error.
    @XmlElement(name = "STATION_NUM", required = true)
    protected String             stationnum;
    // Access is by field, so these field names must match the propOrder list on the class exactly.
    // Renaming one without updating propOrder makes creation of the JAXBContext fail. The XML
    // order follows propOrder, not the order of these declarations.
    @XmlElement(name = "STATION_TIME_ZONE")
    protected String             stationtimezone;
    // Optional string elements are left out when the field is null. An empty string is not null
    // and still writes an empty element.
    @XmlElement(name = "STATION_NAME")
    protected String             stationname;
    @XmlElement(name = "STATION_CALL_SIGN")
    protected String             stationcallsign;
    @XmlElement(name = "STATION_AFFIL")
    protected String             stationaffil;
    @XmlElement(name = "STATION_CITY")
    protected String             stationcity;
    @XmlElement(name = "STATION_STATE")
    protected String             stationstate;
    @XmlElement(name = "STATION_ZIP_CODE")
    protected String             stationzipcode;
    @XmlElement(name = "STATION_COUNTRY")
    protected String             stationcountry;
    @XmlElement(name = "DMA_NAME")
    protected String             dmaname;
    // xs:decimal maps to BigDecimal, and the scale is kept on output, so 7.00 is written as 7.00
    // rather than 7.
    @XmlElement(name = "DMA_NUM")
    protected BigDecimal         dmanum;
    // As with DMA_NUM, a null value means no FCC_CHANNEL_NUM element is written.
    @XmlElement(name = "FCC_CHANNEL_NUM")
    protected BigDecimal         fccchannelnum;
    @XmlElement(name = "PROGRAM_GENRE")
    protected String             programgenre;
    // The three lists below are repeated elements with no wrapper. Each entry becomes its own
    // USER_DATA, STATION_GENERIC or STATION_IMAGE element, in list order. They have no setters, so
    // fill them through their getters.
    @XmlElement(name = "USER_DATA")
    protected List<UserData>     userdata;
    @XmlElement(name = "STATION_GENERIC")
    protected List<GenericType>  stationgeneric;
    @XmlElement(name = "STATION_IMAGE")
    protected List<String>       stationimage;

    /**
     * Gets the value of the stationnum property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONNUM() {
        return stationnum;
    }

    /**
     * Sets the value of the stationnum property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONNUM(String value) {
        // The value is stored unchecked, including null.
        this.stationnum = value;
    }

    /**
     * Gets the value of the stationtimezone property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONTIMEZONE() {
        return stationtimezone;
    }

    /**
     * Sets the value of the stationtimezone property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONTIMEZONE(String value) {
        this.stationtimezone = value;
    }

    /**
     * Gets the value of the stationname property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONNAME() {
        return stationname;
    }

    /**
     * Sets the value of the stationname property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONNAME(String value) {
        this.stationname = value;
    }

    /**
     * Gets the value of the stationcallsign property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONCALLSIGN() {
        return stationcallsign;
    }

    /**
     * Sets the value of the stationcallsign property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONCALLSIGN(String value) {
        this.stationcallsign = value;
    }

    /**
     * Gets the value of the stationaffil property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONAFFIL() {
        return stationaffil;
    }

    /**
     * Sets the value of the stationaffil property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONAFFIL(String value) {
        this.stationaffil = value;
    }

    /**
     * Gets the value of the stationcity property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONCITY() {
        return stationcity;
    }

    /**
     * Sets the value of the stationcity property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONCITY(String value) {
        this.stationcity = value;
    }

    /**
     * Gets the value of the stationstate property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONSTATE() {
        return stationstate;
    }

    /**
     * Sets the value of the stationstate property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONSTATE(String value) {
        this.stationstate = value;
    }

    /**
     * Gets the value of the stationzipcode property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONZIPCODE() {
        return stationzipcode;
    }

    /**
     * Sets the value of the stationzipcode property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONZIPCODE(String value) {
        this.stationzipcode = value;
    }

    /**
     * Gets the value of the stationcountry property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getSTATIONCOUNTRY() {
        return stationcountry;
    }

    /**
     * Sets the value of the stationcountry property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTATIONCOUNTRY(String value) {
        this.stationcountry = value;
    }

    /**
     * Gets the value of the dmaname property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getDMANAME() {
        return dmaname;
    }

    /**
     * Sets the value of the dmaname property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDMANAME(String value) {
        this.dmaname = value;
    }

    /**
     * Gets the value of the dmanum property.
     * 
     * @return
     *         possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getDMANUM() {
        // May be null, so callers doing arithmetic on it must check first.
        return dmanum;
    }

    /**
     * Sets the value of the dmanum property.
     * 
     * @param value
     *            allowed object is {@link BigDecimal }
     * 
     */
    public void setDMANUM(BigDecimal value) {
        this.dmanum = value;
    }

    /**
     * Gets the value of the fccchannelnum property.
     * 
     * @return
     *         possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getFCCCHANNELNUM() {
        return fccchannelnum;
    }

    /**
     * Sets the value of the fccchannelnum property.
     * 
     * @param value
     *            allowed object is {@link BigDecimal }
     * 
     */
    public void setFCCCHANNELNUM(BigDecimal value) {
        this.fccchannelnum = value;
    }

    /**
     * Gets the value of the programgenre property.
     * 
     * @return
     *         possible object is {@link String }
     * 
     */
    public String getPROGRAMGENRE() {
        return programgenre;
    }

    /**
     * Sets the value of the programgenre property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPROGRAMGENRE(String value) {
        this.programgenre = value;
    }

    /**
     * Gets the value of the userdata property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the userdata property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getUSERDATA().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link UserData }
     * 
     * 
     */
    public List<UserData> getUSERDATA() {
        // The list is created on the first call, so this getter never returns null. A row whose
        // list was never touched keeps the field null. A null list and an empty list both write no
        // USER_DATA element.
        if (userdata == null) {
            // ArrayList keeps insertion order, and that is the order the USER_DATA elements are
            // written in.
            userdata = new ArrayList<UserData>();
        }
        return this.userdata;
    }

    /**
     * Gets the value of the stationgeneric property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the stationgeneric property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSTATIONGENERIC().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link GenericType }
     * 
     * 
     */
    public List<GenericType> getSTATIONGENERIC() {
        // Lazy creation works as in getUSERDATA. A null field and an empty list marshal the same
        // way.
        if (stationgeneric == null) {
            stationgeneric = new ArrayList<GenericType>();
        }
        return this.stationgeneric;
    }

    /**
     * Gets the value of the stationimage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the stationimage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSTATIONIMAGE().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getSTATIONIMAGE() {
        // Lazy creation again, so callers can add image strings without a null check.
        if (stationimage == null) {
            stationimage = new ArrayList<String>();
        }
        return this.stationimage;
    }

}
