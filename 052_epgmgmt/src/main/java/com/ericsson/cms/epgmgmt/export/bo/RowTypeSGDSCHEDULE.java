package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Java class for RowType_SGD_SCHEDULE complex type.
 *
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_SCHEDULE", propOrder = {
				"stationnum",
				"databasekey",
				"language",
				"airdate",
				"duration",
				"refstationnum",
				"refairdate",
				"eventid",
				"partnum",
				"numofparts",
				"serieslink",
				"cc",
				"stereo",
				"repeat",
				"livetapedelay",
				"subtitled",
				"premierefinale",
				"joinedinprogress",
				"cableintheclassroom",
				"tvrating",
				"sap",
				"blackout",
				"sexrating",
				"violencerating",
				"languagerating",
				"dialograting",
				"fvrating",
				"enhanced",
				"threed",
				"letterbox",
				"hdtv",
				"dolby",
				"dvs",
				"userdata",
				"schedulegeneric",
				"requestrecord"
				})
public class RowTypeSGDSCHEDULE {

	// Access type is FIELD, so JAXB reads and writes these fields directly and the upper-case
	// accessors play no part in the XML. Every mapped field must be listed in propOrder, which
	// fixes element order with STATION_NUM first and REQUEST_RECORD last. A field added without a
	// propOrder entry makes JAXB reject the class. A null field writes no element.
	@XmlElement(name = "STATION_NUM", required = true)
	protected String stationnum;
	@XmlElement(name = "DATABASE_KEY")
	protected String databasekey;
	// required = true marks the element as mandatory in a schema generated from this class.
	// Marshalling without a schema does not check it.
	@XmlElement(name = "LANGUAGE", required = true)
	protected String language;
	// The XML text of AIR_DATE and REF_AIR_DATE follows the XMLGregorianCalendar lexical form, so
	// whichever of date, time and zone are set decides what is written.
	@XmlElement(name = "AIR_DATE", required = true)
	protected XMLGregorianCalendar airdate;
	// Kept as text, not as a number. The schedule extractor fills it from TimeUtil.getDuration
	// using milliseconds.
	@XmlElement(name = "DURATION", required = true)
	protected String duration;
	@XmlElement(name = "REF_STATION_NUM")
	protected String refstationnum;
	@XmlElement(name = "REF_AIR_DATE")
	protected XMLGregorianCalendar refairdate;
	// Each list entry becomes its own EVENT_ID element in list order, with no wrapper element.
	@XmlElement(name = "EVENT_ID")
	protected List<EventIdType> eventid;
	// PART_NUM and NUM_OF_PARTS keep the BigDecimal exactly as read, including its scale, so 1.0
	// is written as "1.0" and not "1".
	@XmlElement(name = "PART_NUM")
	protected BigDecimal partnum;
	@XmlElement(name = "NUM_OF_PARTS")
	protected BigDecimal numofparts;
	// Left null, and so absent from the output, unless the extractor finds a non-blank series id.
	@XmlElement(name = "SERIES_LINK")
	protected SeriesInformation serieslink;
	@XmlElement(name = "CC", required = true)
	protected String cc;
	@XmlElement(name = "STEREO")
	protected String stereo;
	@XmlElement(name = "REPEAT")
	protected String repeat;
	@XmlElement(name = "LIVE_TAPE_DELAY")
	protected String livetapedelay;
	@XmlElement(name = "SUBTITLED")
	protected String subtitled;
	@XmlElement(name = "PREMIERE_FINALE")
	protected String premierefinale;
	@XmlElement(name = "JOINED_IN_PROGRESS")
	protected String joinedinprogress;
	@XmlElement(name = "CABLE_IN_THE_CLASSROOM")
	protected String cableintheclassroom;
	@XmlElement(name = "TV_RATING")
	protected String tvrating;
	@XmlElement(name = "SAP")
	protected String sap;
	@XmlElement(name = "BLACKOUT")
	protected String blackout;
	@XmlElement(name = "SEX_RATING")
	protected String sexrating;
	@XmlElement(name = "VIOLENCE_RATING")
	protected String violencerating;
	@XmlElement(name = "LANGUAGE_RATING")
	protected String languagerating;
	@XmlElement(name = "DIALOG_RATING")
	protected String dialograting;
	@XmlElement(name = "FV_RATING")
	protected String fvrating;
	@XmlElement(name = "ENHANCED")
	protected String enhanced;
	@XmlElement(name = "THREE_D")
	protected String threed;
	@XmlElement(name = "LETTERBOX")
	protected String letterbox;
	@XmlElement(name = "HDTV")
	protected String hdtv;
	@XmlElement(name = "DOLBY")
	protected String dolby;
	@XmlElement(name = "DVS")
	protected String dvs;
	// USER_DATA entries carry their own order number. List position is only the order in which
	// they were added and may include null entries for blank columns.
	@XmlElement(name = "USER_DATA")
	protected List<UserData> userdata;
	@XmlElement(name = "SCHEDULE_GENERIC")
	protected List<GenericType> schedulegeneric;
	@XmlElement(name = "REQUEST_RECORD")
	protected String requestrecord;

	// Kept out of the XML by @XmlTransient, which is also why it must not appear in propOrder.
	@XmlTransient
	private String schedule_id;

	/**
	 * Gets the value of the stationnum property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getSTATIONNUM() {
		return stationnum;
	}

	/**
	 * Sets the value of the stationnum property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setSTATIONNUM(String value) {
		this.stationnum = value;
	}

	/**
	 * Gets the value of the databasekey property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getDATABASEKEY() {
		return databasekey;
	}

	/**
	 * Sets the value of the databasekey property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setDATABASEKEY(String value) {
		this.databasekey = value;
	}

	/**
	 * Gets the value of the language property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getLANGUAGE() {
		return language;
	}

	/**
	 * Sets the value of the language property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setLANGUAGE(String value) {
		this.language = value;
	}

	/**
	 * Gets the value of the airdate property.
	 *
	 * @return possible object is
	 *         {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getAIRDATE() {
		return airdate;
	}

	/**
	 * Sets the value of the airdate property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link XMLGregorianCalendar }
	 */
	public void setAIRDATE(XMLGregorianCalendar value) {
		this.airdate = value;
	}

	/**
	 * Gets the value of the duration property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getDURATION() {
		return duration;
	}

	/**
	 * Sets the value of the duration property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setDURATION(String value) {
		this.duration = value;
	}

	/**
	 * Gets the value of the refstationnum property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getREFSTATIONNUM() {
		return refstationnum;
	}

	/**
	 * Sets the value of the refstationnum property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setREFSTATIONNUM(String value) {
		this.refstationnum = value;
	}

	/**
	 * Gets the value of the refairdate property.
	 *
	 * @return possible object is
	 *         {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getREFAIRDATE() {
		return refairdate;
	}

	/**
	 * Sets the value of the refairdate property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link XMLGregorianCalendar }
	 */
	public void setREFAIRDATE(XMLGregorianCalendar value) {
		this.refairdate = value;
	}

	/**
	 * Gets the value of the eventid property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the eventid property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 *    getEVENTID().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EventIdType }
	 *
	 *
	 * @return The list of EVENTID
	 */
	public List<EventIdType> getEVENTID() {
		// Created on first call, so even a read-only call turns a null field into an empty list. A
		// list never requested stays null and writes no EVENT_ID element.
		if (eventid == null) {
			eventid = new ArrayList<>();
		}
		return this.eventid;
	}

	/**
	 * Gets the value of the partnum property.
	 *
	 * @return possible object is
	 *         {@link BigDecimal }
	 */
	public BigDecimal getPARTNUM() {
		return partnum;
	}

	/**
	 * Sets the value of the partnum property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link BigDecimal }
	 */
	public void setPARTNUM(BigDecimal value) {
		this.partnum = value;
	}

	/**
	 * Gets the value of the numofparts property.
	 *
	 * @return possible object is
	 *         {@link BigDecimal }
	 */
	public BigDecimal getNUMOFPARTS() {
		return numofparts;
	}

	/**
	 * Sets the value of the numofparts property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link BigDecimal }
	 */
	public void setNUMOFPARTS(BigDecimal value) {
		this.numofparts = value;
	}

	/**
	 * Gets the value of the serieslink property.
	 *
	 * @return possible object is
	 *         {@link SeriesInformation }
	 */
	public SeriesInformation getSERIESLINK() {
		return serieslink;
	}

	/**
	 * Sets the value of the serieslink property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link SeriesInformation }
	 */
	public void setSERIESLINK(SeriesInformation value) {
		this.serieslink = value;
	}

	/**
	 * Gets the value of the cc property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getCC() {
		return cc;
	}

	/**
	 * Sets the value of the cc property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setCC(String value) {
		this.cc = value;
	}

	/**
	 * Gets the value of the stereo property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getSTEREO() {
		return stereo;
	}

	/**
	 * Sets the value of the stereo property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setSTEREO(String value) {
		this.stereo = value;
	}

	/**
	 * Gets the value of the {@link #repeat} property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getREPEAT() {
		return repeat;
	}

	/**
	 * Sets the value of the {@link #repeat} property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setREPEAT(String value) {
		this.repeat = value;
	}

	/**
	 * Gets the value of the livetapedelay property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getLIVETAPEDELAY() {
		return livetapedelay;
	}

	/**
	 * Sets the value of the livetapedelay property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setLIVETAPEDELAY(String value) {
		this.livetapedelay = value;
	}

	/**
	 * Gets the value of the subtitled property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getSUBTITLED() {
		return subtitled;
	}

	/**
	 * Sets the value of the subtitled property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setSUBTITLED(String value) {
		this.subtitled = value;
	}

	/**
	 * Gets the value of the premierefinale property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getPREMIEREFINALE() {
		return premierefinale;
	}

	/**
	 * Sets the value of the premierefinale property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setPREMIEREFINALE(String value) {
		this.premierefinale = value;
	}

	/**
	 * Gets the value of the joinedinprogress property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getJOINEDINPROGRESS() {
		return joinedinprogress;
	}

	/**
	 * Sets the value of the joinedinprogress property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setJOINEDINPROGRESS(String value) {
		this.joinedinprogress = value;
	}

	/**
	 * Gets the value of the cableintheclassroom property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getCABLEINTHECLASSROOM() {
		return cableintheclassroom;
	}

	/**
	 * Sets the value of the cableintheclassroom property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setCABLEINTHECLASSROOM(String value) {
		this.cableintheclassroom = value;
	}

	/**
	 * Gets the value of the tvrating property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getTVRATING() {
		return tvrating;
	}

	/**
	 * Sets the value of the tvrating property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setTVRATING(String value) {
		this.tvrating = value;
	}

	/**
	 * Gets the value of the sap property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getSAP() {
		return sap;
	}

	/**
	 * Sets the value of the sap property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setSAP(String value) {
		this.sap = value;
	}

	/**
	 * Gets the value of the blackout property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getBLACKOUT() {
		return blackout;
	}

	/**
	 * Sets the value of the blackout property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setBLACKOUT(String value) {
		this.blackout = value;
	}

	/**
	 * Gets the value of the sexrating property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getSEXRATING() {
		return sexrating;
	}

	/**
	 * Sets the value of the sexrating property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setSEXRATING(String value) {
		this.sexrating = value;
	}

	/**
	 * Gets the value of the violencerating property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getVIOLENCERATING() {
		return violencerating;
	}

	/**
	 * Sets the value of the violencerating property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setVIOLENCERATING(String value) {
		this.violencerating = value;
	}

	/**
	 * Gets the value of the languagerating property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getLANGUAGERATING() {
		return languagerating;
	}

	/**
	 * Sets the value of the languagerating property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setLANGUAGERATING(String value) {
		this.languagerating = value;
	}

	/**
	 * Gets the value of the dialograting property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getDIALOGRATING() {
		return dialograting;
	}

	/**
	 * Sets the value of the dialograting property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setDIALOGRATING(String value) {
		this.dialograting = value;
	}

	/**
	 * Gets the value of the fvrating property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getFVRATING() {
		return fvrating;
	}

	/**
	 * Sets the value of the fvrating property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setFVRATING(String value) {
		this.fvrating = value;
	}

	/**
	 * Gets the value of the enhanced property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getENHANCED() {
		return enhanced;
	}

	/**
	 * Sets the value of the enhanced property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setENHANCED(String value) {
		this.enhanced = value;
	}

	/**
	 * Gets the value of the threed property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getTHREED() {
		return threed;
	}

	/**
	 * Sets the value of the threed property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setTHREED(String value) {
		this.threed = value;
	}

	/**
	 * Gets the value of the letterbox property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getLETTERBOX() {
		return letterbox;
	}

	/**
	 * Sets the value of the letterbox property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setLETTERBOX(String value) {
		this.letterbox = value;
	}

	/**
	 * Gets the value of the hdtv property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getHDTV() {
		return hdtv;
	}

	/**
	 * Sets the value of the hdtv property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setHDTV(String value) {
		this.hdtv = value;
	}

	/**
	 * Gets the value of the dolby property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getDOLBY() {
		return dolby;
	}

	/**
	 * Sets the value of the dolby property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setDOLBY(String value) {
		this.dolby = value;
	}

	/**
	 * Gets the value of the dvs property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getDVS() {
		return dvs;
	}

	/**
	 * Sets the value of the dvs property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setDVS(String value) {
		this.dvs = value;
	}

	/**
	 * Gets the value of the userdata property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the userdata property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 *    getUSERDATA().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link UserData }
	 *
	 *
	 * @return
	 *         The list of USERDATA
	 */
	public List<UserData> getUSERDATA() {
		// Same lazy creation as EVENT_ID. The extractors add null entries here for blank columns,
		// so readers of this list must allow nulls.
		if (userdata == null) {
			userdata = new ArrayList<>();
		}
		return this.userdata;
	}

	/**
	 * Gets the value of the schedulegeneric property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the schedulegeneric property.
	 * 
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 *    getSCHEDULEGENERIC().add(newItem);
	 * </pre>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link GenericType }
	 *
	 *
	 * @return
	 *         The list of SCHEDULEGENERIC
	 */
	public List<GenericType> getSCHEDULEGENERIC() {
		// The schedule extractor never calls this, so after extraction the field is still null and
		// no SCHEDULE_GENERIC element is written.
		if (schedulegeneric == null) {
			schedulegeneric = new ArrayList<>();
		}
		return this.schedulegeneric;
	}

	/**
	 * Gets the value of the requestrecord property.
	 *
	 * @return possible object is
	 *         {@link String }
	 */
	public String getREQUESTRECORD() {
		return requestrecord;
	}

	/**
	 * Sets the value of the requestrecord property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setREQUESTRECORD(String value) {
		this.requestrecord = value;
	}

	// Plain-named accessor pair for the transient id. It has no effect on the XML.
	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}
}
