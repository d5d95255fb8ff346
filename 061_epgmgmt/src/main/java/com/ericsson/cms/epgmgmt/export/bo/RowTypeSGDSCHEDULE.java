package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding for one schedule row, written as a "row" element. Element order in the output
 * follows propOrder, not field order, so a new field must be added to propOrder too or JAXB
 * rejects the class when the context is built.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_SCHEDULE", propOrder = { "stationnum", "databasekey", "language", "airdate", "duration",
        "eventid", "partnum", "numofparts", "serieslink", "cc", "stereo", "repeat", "livetapedelay", "subtitled",
        "premierefinale", "joinedinprogress", "cableintheclassroom", "tvrating", "sap", "blackout", "sexrating",
        "violencerating", "languagerating", "dialograting", "fvrating", "enhanced", "threed", "letterbox", "hdtv",
        "dolby", "dvs", "userdata", "schedulegeneric", "requestrecord" })
public class RowTypeSGDSCHEDULE {

    // Field access is used, so these annotations drive marshalling and the upper-case getters and
    // setters play no part in the XML names.
    @XmlElement(name = "STATION_NUM", required = true)
    private String stationnum;

    // Required in the schema; a null value is still marshalled by omitting the element, so callers
    // must fill it to produce valid output.
    @XmlElement(name = "DATABASE_KEY", required = true)
    private String databasekey;

    @XmlElement(name = "LANGUAGE", required = true)
    private String language;

    // Marshalled as an XML date-time, so any time zone carried by the calendar is written out with
    // it.
    @XmlElement(name = "AIR_DATE", required = true)
    private XMLGregorianCalendar airdate;

    // Kept as text, not a number; it holds whatever duration string the extractor builds.
    @XmlElement(name = "DURATION", required = true)
    private String duration;

    // Repeated element: each list entry becomes one EVENT_ID element, and an empty or null list
    // writes none.
    @XmlElement(name = "EVENT_ID")
    private List<EventIdType> eventid;

    // BigDecimal keeps the database numeric value as read, with no rounding.
    @XmlElement(name = "PART_NUM")
    private BigDecimal partnum;

    @XmlElement(name = "NUM_OF_PARTS")
    private BigDecimal numofparts;

    // Left null when there is no series, so no SERIES_LINK element is written.
    @XmlElement(name = "SERIES_LINK")
    private SeriesInformation serieslink;

    // Required, unlike the other flag fields that follow, which are optional and omitted when
    // null.
    @XmlElement(name = "CC", required = true)
    private String cc;

    @XmlElement(name = "STEREO")
    private String stereo;

    @XmlElement(name = "REPEAT")
    private String repeat;

    @XmlElement(name = "LIVE_TAPE_DELAY")
    private String livetapedelay;

    @XmlElement(name = "SUBTITLED")
    private String subtitled;

    @XmlElement(name = "PREMIERE_FINALE")
    private String premierefinale;

    @XmlElement(name = "JOINED_IN_PROGRESS")
    private String joinedinprogress;

    @XmlElement(name = "CABLE_IN_THE_CLASSROOM")
    private String cableintheclassroom;

    @XmlElement(name = "TV_RATING")
    private String tvrating;

    @XmlElement(name = "SAP")
    private String sap;

    @XmlElement(name = "BLACKOUT")
    private String blackout;

    @XmlElement(name = "SEX_RATING")
    private String sexrating;

    @XmlElement(name = "VIOLENCE_RATING")
    private String violencerating;

    @XmlElement(name = "LANGUAGE_RATING")
    private String languagerating;

    @XmlElement(name = "DIALOG_RATING")
    private String dialograting;

    @XmlElement(name = "FV_RATING")
    private String fvrating;

    @XmlElement(name = "ENHANCED")
    private String enhanced;

    @XmlElement(name = "THREE_D")
    private String threed;

    @XmlElement(name = "LETTERBOX")
    private String letterbox;

    @XmlElement(name = "HDTV")
    private String hdtv;

    @XmlElement(name = "DOLBY")
    private String dolby;

    @XmlElement(name = "DVS")
    private String dvs;

    // Each entry becomes one USER_DATA element in list order; a null entry in the list is skipped
    // in the output, which shifts the position of the ones after it.
    @XmlElement(name = "USER_DATA")
    private List<String> userdata;

    // Repeated generic elements; filled elsewhere, as the extractor never touches this list.
    @XmlElement(name = "SCHEDULE_GENERIC")
    private List<GenericType> schedulegeneric;

    @XmlElement(name = "REQUEST_RECORD")
    private String requestrecord;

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
     * Gets the value of the databasekey property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDATABASEKEY() {
        return databasekey;
    }

    /**
     * Sets the value of the databasekey property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDATABASEKEY(String value) {
        this.databasekey = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLANGUAGE() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLANGUAGE(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the airdate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getAIRDATE() {
        return airdate;
    }

    /**
     * Sets the value of the airdate property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setAIRDATE(XMLGregorianCalendar value) {
        this.airdate = value;
    }

    /**
     * Gets the value of the duration property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDURATION() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDURATION(String value) {
        this.duration = value;
    }

    /**
     * Gets the value of the eventid property.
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
     * getEVENTID().add(newItem);
     * </pre>
     * </p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link EventIdType}
     * 
     * 
     */
    public List<EventIdType> getEVENTID() {
        // Lazily creates the list so callers can always add to the result; the returned list is
        // the live field, not a copy.
        if (eventid == null) {
            eventid = new ArrayList<EventIdType>();
        }
        return this.eventid;
    }

    
    // Replaces the list reference outright; a later getEVENTID returns this same list, or a new
    // empty one if null was passed.
    public void setEventid(List<EventIdType> eventid) {
        this.eventid = eventid;
    }

    /**
     * Gets the value of the partnum property.
     * 
     * @return possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getPARTNUM() {
        return partnum;
    }

    /**
     * Sets the value of the partnum property.
     * 
     * @param value
     *            allowed object is {@link BigDecimal }
     * 
     */
    public void setPARTNUM(BigDecimal value) {
        this.partnum = value;
    }

    /**
     * Gets the value of the numofparts property.
     * 
     * @return possible object is {@link BigDecimal }
     * 
     */
    public BigDecimal getNUMOFPARTS() {
        return numofparts;
    }

    /**
     * Sets the value of the numofparts property.
     * 
     * @param value
     *            allowed object is {@link BigDecimal }
     * 
     */
    public void setNUMOFPARTS(BigDecimal value) {
        this.numofparts = value;
    }

    /**
     * Gets the value of the serieslink property.
     * 
     * @return possible object is {@link SeriesInformation }
     * 
     */
    public SeriesInformation getSERIESLINK() {
        return serieslink;
    }

    /**
     * Sets the value of the serieslink property.
     * 
     * @param value
     *            allowed object is {@link SeriesInformation }
     * 
     */
    public void setSERIESLINK(SeriesInformation value) {
        this.serieslink = value;
    }

    /**
     * Gets the value of the cc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCC() {
        return cc;
    }

    /**
     * Sets the value of the cc property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCC(String value) {
        this.cc = value;
    }

    /**
     * Gets the value of the stereo property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSTEREO() {
        return stereo;
    }

    /**
     * Sets the value of the stereo property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSTEREO(String value) {
        this.stereo = value;
    }

    /**
     * Gets the value of the repeat property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getREPEAT() {
        return repeat;
    }

    /**
     * Sets the value of the repeat property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setREPEAT(String value) {
        this.repeat = value;
    }

    /**
     * Gets the value of the livetapedelay property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLIVETAPEDELAY() {
        return livetapedelay;
    }

    /**
     * Sets the value of the livetapedelay property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLIVETAPEDELAY(String value) {
        this.livetapedelay = value;
    }

    /**
     * Gets the value of the subtitled property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSUBTITLED() {
        return subtitled;
    }

    /**
     * Sets the value of the subtitled property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSUBTITLED(String value) {
        this.subtitled = value;
    }

    /**
     * Gets the value of the premierefinale property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPREMIEREFINALE() {
        return premierefinale;
    }

    /**
     * Sets the value of the premierefinale property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPREMIEREFINALE(String value) {
        this.premierefinale = value;
    }

    /**
     * Gets the value of the joinedinprogress property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getJOINEDINPROGRESS() {
        return joinedinprogress;
    }

    /**
     * Sets the value of the joinedinprogress property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setJOINEDINPROGRESS(String value) {
        this.joinedinprogress = value;
    }

    /**
     * Gets the value of the cableintheclassroom property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCABLEINTHECLASSROOM() {
        return cableintheclassroom;
    }

    /**
     * Sets the value of the cableintheclassroom property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCABLEINTHECLASSROOM(String value) {
        this.cableintheclassroom = value;
    }

    /**
     * Gets the value of the tvrating property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTVRATING() {
        return tvrating;
    }

    /**
     * Sets the value of the tvrating property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTVRATING(String value) {
        this.tvrating = value;
    }

    /**
     * Gets the value of the sap property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSAP() {
        return sap;
    }

    /**
     * Sets the value of the sap property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSAP(String value) {
        this.sap = value;
    }

    /**
     * Gets the value of the blackout property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBLACKOUT() {
        return blackout;
    }

    /**
     * Sets the value of the blackout property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBLACKOUT(String value) {
        this.blackout = value;
    }

    /**
     * Gets the value of the sexrating property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSEXRATING() {
        return sexrating;
    }

    /**
     * Sets the value of the sexrating property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSEXRATING(String value) {
        this.sexrating = value;
    }

    /**
     * Gets the value of the violencerating property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVIOLENCERATING() {
        return violencerating;
    }

    /**
     * Sets the value of the violencerating property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVIOLENCERATING(String value) {
        this.violencerating = value;
    }

    /**
     * Gets the value of the languagerating property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLANGUAGERATING() {
        return languagerating;
    }

    /**
     * Sets the value of the languagerating property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLANGUAGERATING(String value) {
        this.languagerating = value;
    }

    /**
     * Gets the value of the dialograting property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDIALOGRATING() {
        return dialograting;
    }

    /**
     * Sets the value of the dialograting property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDIALOGRATING(String value) {
        this.dialograting = value;
    }

    /**
     * Gets the value of the fvrating property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFVRATING() {
        return fvrating;
    }

    /**
     * Sets the value of the fvrating property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setFVRATING(String value) {
        this.fvrating = value;
    }

    /**
     * Gets the value of the enhanced property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getENHANCED() {
        return enhanced;
    }

    /**
     * Sets the value of the enhanced property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setENHANCED(String value) {
        this.enhanced = value;
    }

    /**
     * Gets the value of the threed property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTHREED() {
        return threed;
    }

    /**
     * Sets the value of the threed property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTHREED(String value) {
        this.threed = value;
    }

    /**
     * Gets the value of the letterbox property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLETTERBOX() {
        return letterbox;
    }

    /**
     * Sets the value of the letterbox property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLETTERBOX(String value) {
        this.letterbox = value;
    }

    /**
     * Gets the value of the hdtv property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHDTV() {
        return hdtv;
    }

    /**
     * Sets the value of the hdtv property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setHDTV(String value) {
        this.hdtv = value;
    }

    /**
     * Gets the value of the dolby property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDOLBY() {
        return dolby;
    }

    /**
     * Sets the value of the dolby property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDOLBY(String value) {
        this.dolby = value;
    }

    /**
     * Gets the value of the dvs property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDVS() {
        return dvs;
    }

    /**
     * Sets the value of the dvs property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDVS(String value) {
        this.dvs = value;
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
        // Lazily created, so the extractor's repeated add calls all reach the same list.
        if (userdata == null) {
            userdata = new ArrayList<String>();
        }
        return this.userdata;
    }

    
    // Replaces the list reference; entries added through getUSERDATA before this call are dropped.
    public void setUserdata(List<String> userdata) {
        this.userdata = userdata;
    }

    /**
     * Gets the value of the schedulegeneric property.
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
     * getSCHEDULEGENERIC().add(newItem);
     * </pre>
     * </p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GenericType }
     * 
     * 
     */
    public List<GenericType> getSCHEDULEGENERIC() {
        // Lazily created; an empty list produces no SCHEDULE_GENERIC elements.
        if (schedulegeneric == null) {
            schedulegeneric = new ArrayList<GenericType>();
        }
        return this.schedulegeneric;
    }

    // Replaces the list reference; a null argument makes the next getter call create a fresh empty
    // list.
    public void setSchedulegeneric(List<GenericType> schedulegeneric) {
        this.schedulegeneric = schedulegeneric;
    }

    /**
     * Gets the value of the requestrecord property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getREQUESTRECORD() {
        return requestrecord;
    }

    /**
     * Sets the value of the requestrecord property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setREQUESTRECORD(String value) {
        this.requestrecord = value;
    }

}
