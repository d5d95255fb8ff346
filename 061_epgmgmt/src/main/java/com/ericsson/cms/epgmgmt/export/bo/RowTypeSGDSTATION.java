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
 * JAXB binding for one station row, also written as a "row" element. Output order follows
 * propOrder, which must list every field.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_STATION", propOrder = { "stationnum", "stationtimezone", "stationname",
        "stationcallsign", "stationaffil", "stationcity", "stationstate", "stationzipcode", "stationcountry",
        "dmaname", "dmanum", "fccchannelnum","programgenre", "userdata", "stationgeneric" })
public class RowTypeSGDSTATION {

    // Required by the schema; marshalling with a null value simply omits the element.
    @XmlElement(name = "STATION_NUM", required = true)
    private String stationnum;

    @XmlElement(name = "STATION_TIME_ZONE")
    private String stationtimezone;

    @XmlElement(name = "STATION_NAME")
    private String stationname;

    // Required like STATION_NUM and STATION_AFFIL; the other station fields are optional.
    @XmlElement(name = "STATION_CALL_SIGN", required = true)
    private String stationcallsign;

    @XmlElement(name = "STATION_AFFIL", required = true)
    private String stationaffil;

    @XmlElement(name = "STATION_CITY")
    private String stationcity;

    @XmlElement(name = "STATION_STATE")
    private String stationstate;

    @XmlElement(name = "STATION_ZIP_CODE")
    private String stationzipcode;

    @XmlElement(name = "STATION_COUNTRY")
    private String stationcountry;

    @XmlElement(name = "DMA_NAME")
    private String dmaname;

    // Numeric columns are kept as BigDecimal so database values pass through unrounded.
    @XmlElement(name = "DMA_NUM")
    private BigDecimal dmanum;

    @XmlElement(name = "FCC_CHANNEL_NUM")
    private BigDecimal fccchannelnum;
    
    // Placed before USER_DATA in propOrder, which fixes where PROGRAM_GENRE appears in each row.
    @XmlElement(name = "PROGRAM_GENRE")
    private String programgenre;

    // Each entry becomes one USER_DATA element in list order.
    @XmlElement(name = "USER_DATA")
    private List<String> userdata;

    // Repeated generic elements; not filled by the station extractor.
    @XmlElement(name = "STATION_GENERIC")
    private List<GenericType> stationgeneric;

    /**
     * Gets the value of the stationnum property.
     * 
     * @return possible object is {@link String }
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
        this.stationnum = value;
    }

    /**
     * Gets the value of the stationtimezone property.
     * 
     * @return possible object is {@link String }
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
     * @return possible object is {@link String }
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
     * @return possible object is {@link String }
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
     * @return possible object is {@link String }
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
     * @return possible object is {@link String }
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
     * @return possible object is {@link String }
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
     * @return possible object is {@link String }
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
     * @return possible object is {@link String }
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
     * @return possible object is {@link String }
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
     * @return possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getDMANUM() {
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
     * @return possible object is {@link BigDecimal }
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
     * Gets the value of the userdata property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object.
     * </p>
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getUSERDATA().add(newItem);
     * </pre>
     * </p>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getUSERDATA() {
        // Lazily created so add calls always have a list to write to; the live list is returned.
        if (userdata == null) {
            userdata = new ArrayList<String>();
        }
        return this.userdata;
    }

   
    // Replaces the list reference; entries added earlier through the getter are dropped.
    public void setUserdata(List<String> userdata) {
        this.userdata = userdata;
    }

    /**
     * Gets the value of the stationgeneric property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object.
     * </p>
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSTATIONGENERIC().add(newItem);
     * </pre>
     * </p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GenericType }
     * 
     * 
     */
    public List<GenericType> getSTATIONGENERIC() {
        // Lazily created; an empty list writes no STATION_GENERIC elements.
        if (stationgeneric == null) {
            stationgeneric = new ArrayList<GenericType>();
        }
        return this.stationgeneric;
    }

    
    // Replaces the list reference; null makes the next getter call create an empty list.
    public void setStationgeneric(List<GenericType> stationgeneric) {
        this.stationgeneric = stationgeneric;
    }
    
    // Plain accessor pair for the genre field.
    public String getPROGRAMGENRE() {
        return programgenre;
    }

    public void setPROGRAMGENRE(String programgenre) {
        this.programgenre = programgenre;
    }

}
