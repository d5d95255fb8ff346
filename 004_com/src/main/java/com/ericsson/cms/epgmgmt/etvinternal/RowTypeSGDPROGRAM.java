package com.ericsson.cms.epgmgmt.etvinternal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binds the fields directly because of FIELD access, so getters and setters are not consulted
 * during marshalling or unmarshalling. The propOrder list fixes the element order on output and
 * must name every mapped field exactly once; renaming or adding a field without updating it makes
 * JAXB reject the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_PROGRAM", propOrder = {"databasekey",
    "language",
    "title",
    "reducedtitle",
    "alttitle",
    "reduceddesc",
    "advisorydesc",
    "castnamerole",
    "creditsnamerole",
    "genredesc",
    "desc",
    "year",
    "mpaarating",
    "starrating",
    "programrating",
    "runtime",
    "colorcode",
    "programlanguage",
    "audiocomponent",
    "subtitlecomponent",
    "orgcountry",
    "madefortv",
    "sourcetype",
    "showtype",
    "holiday",
    "synepinum",
    "altsynepinum",
    "epititle",
    "netsynsource",
    "netsyntype",
    "orgstudio",
    "gamedate",
    "gametimezone",
    "orgairdate",
    "uniqueid",
    "userdata",
    "programgeneric",
    "schedule",
    "programimage"})
public class RowTypeSGDPROGRAM {

    // An element missing from the input leaves its field null, so every scalar getter here may
    // return null.
    @XmlElement(name = "DATABASE_KEY")
    protected String databasekey;
    @XmlElement(name = "LANGUAGE")
    protected String language;
    @XmlElement(name = "TITLE")
    protected String title;
    // Repeated elements bind to lists; JAXB fills these through the field, not through a setter.
    @XmlElement(name = "REDUCED_TITLE")
    protected List<String> reducedtitle;
    @XmlElement(name = "ALT_TITLE")
    protected String alttitle;
    @XmlElement(name = "REDUCED_DESC")
    protected List<String> reduceddesc;
    @XmlElement(name = "ADVISORY_DESC")
    protected List<String> advisorydesc;
    @XmlElement(name = "CAST_NAME_ROLE")
    protected List<CASTNAMEROLEType> castnamerole;
    @XmlElement(name = "CREDITS_NAME_ROLE")
    protected List<CREDITSNAMEROLEType> creditsnamerole;
    @XmlElement(name = "GENRE_DESC")
    protected List<String> genredesc;
    @XmlElement(name = "DESC")
    protected List<String> desc;
    @XmlElement(name = "YEAR")
    protected String year;
    @XmlElement(name = "MPAA_RATING")
    protected String mpaarating;
    @XmlElement(name = "STAR_RATING")
    protected String starrating;
    @XmlElement(name = "PROGRAM_RATING")
    protected List<RatingType> programrating;
    @XmlElement(name = "RUN_TIME")
    protected String runtime;
    @XmlElement(name = "COLOR_CODE")
    protected String colorcode;
    @XmlElement(name = "PROGRAM_LANGUAGE")
    protected String programlanguage;
    @XmlElement(name = "AUDIO_COMPONENT")
    protected List<AudioComponentType> audiocomponent;
    @XmlElement(name = "SUBTITLE_COMPONENT")
    protected List<SubtitleComponentType> subtitlecomponent;
    @XmlElement(name = "ORG_COUNTRY")
    protected String orgcountry;
    @XmlElement(name = "MADE_FOR_TV")
    protected String madefortv;
    @XmlElement(name = "SOURCE_TYPE")
    protected String sourcetype;
    @XmlElement(name = "SHOW_TYPE")
    protected String showtype;
    @XmlElement(name = "HOLIDAY")
    protected String holiday;
    @XmlElement(name = "SYN_EPI_NUM")
    protected String synepinum;
    @XmlElement(name = "ALT_SYN_EPI_NUM")
    protected String altsynepinum;
    @XmlElement(name = "EPI_TITLE")
    protected String epititle;
    @XmlElement(name = "NET_SYN_SOURCE")
    protected String netsynsource;
    @XmlElement(name = "NET_SYN_TYPE")
    protected String netsyntype;
    @XmlElement(name = "ORG_STUDIO")
    protected String orgstudio;
    // Date-typed fields keep whatever lexical form the input carried, so a value may lack a time
    // or a zone.
    @XmlElement(name = "GAME_DATE")
    protected XMLGregorianCalendar gamedate;
    @XmlElement(name = "GAME_TIME_ZONE")
    protected String gametimezone;
    @XmlElement(name = "ORG_AIR_DATE")
    protected XMLGregorianCalendar orgairdate;
    @XmlElement(name = "UNIQUE_ID")
    protected String uniqueid;
    @XmlElement(name = "USER_DATA")
    protected List<OrderDataType> userdata;
    @XmlElement(name = "PROGRAM_GENERIC")
    protected List<GenericType> programgeneric;
    // This is the only private field in the class, which FIELD access still binds. The value is a
    // whole schedule table nested inside each program row.
    @XmlElement(name = "SCHEDULE")
    private TableTypeSGDSCHEDULE schedule;
    // Placed last in propOrder, so on output image elements always follow the schedule.
    @XmlElement(name = "PROGRAM_IMAGE")
    protected List<String> programimage;

    /**
     * Gets the value of the databasekey property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDATABASEKEY() {
        return databasekey;
    }

    /**
     * Sets the value of the databasekey property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setDATABASEKEY(String value) {
        this.databasekey = value;
    }

    /**
     * Gets the value of the language property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLANGUAGE() {
        return language;
    }

    /**
     * Sets the value of the language property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setLANGUAGE(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the title property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTITLE() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setTITLE(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the reducedtitle property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getREDUCEDTITLE().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getREDUCEDTITLE() {
        // Lazy creation means a call to a list getter never returns null, but it does attach an
        // empty list to the object.
        if (reducedtitle == null) {
            reducedtitle = new ArrayList<String>();
        }
        // The caller receives the stored list itself, so changes to it show up in the next
        // marshalled output.
        return this.reducedtitle;
    }

    /**
     * Gets the value of the alttitle property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getALTTITLE() {
        return alttitle;
    }

    /**
     * Sets the value of the alttitle property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setALTTITLE(String value) {
        this.alttitle = value;
    }

    /**
     * Gets the value of the reduceddesc property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the reduceddesc property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getREDUCEDDESC().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getREDUCEDDESC() {
        if (reduceddesc == null) {
            reduceddesc = new ArrayList<String>();
        }
        return this.reduceddesc;
    }

    /**
     * Gets the value of the advisorydesc property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the advisorydesc property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getADVISORYDESC().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getADVISORYDESC() {
        if (advisorydesc == null) {
            advisorydesc = new ArrayList<String>();
        }
        return this.advisorydesc;
    }

    /**
     * Gets the value of the castnamerole property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the castnamerole property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCASTNAMEROLE().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CASTNAMEROLEType }
     *
     *
     */
    public List<CASTNAMEROLEType> getCASTNAMEROLE() {
        if (castnamerole == null) {
            castnamerole = new ArrayList<CASTNAMEROLEType>();
        }
        return this.castnamerole;
    }

    /**
     * Gets the value of the creditsnamerole property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the creditsnamerole property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCREDITSNAMEROLE().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CREDITSNAMEROLEType }
     *
     *
     */
    public List<CREDITSNAMEROLEType> getCREDITSNAMEROLE() {
        if (creditsnamerole == null) {
            creditsnamerole = new ArrayList<CREDITSNAMEROLEType>();
        }
        return this.creditsnamerole;
    }

    /**
     * Gets the value of the genredesc property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the genredesc property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGENREDESC().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getGENREDESC() {
        if (genredesc == null) {
            genredesc = new ArrayList<String>();
        }
        return this.genredesc;
    }

    /**
     * Gets the value of the desc property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the desc property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDESC().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getDESC() {
        if (desc == null) {
            desc = new ArrayList<String>();
        }
        return this.desc;
    }

    /**
     * Gets the value of the year property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getYEAR() {
        return year;
    }

    /**
     * Sets the value of the year property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setYEAR(String value) {
        this.year = value;
    }

    /**
     * Gets the value of the mpaarating property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMPAARATING() {
        return mpaarating;
    }

    /**
     * Sets the value of the mpaarating property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setMPAARATING(String value) {
        this.mpaarating = value;
    }

    /**
     * Gets the value of the starrating property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSTARRATING() {
        return starrating;
    }

    /**
     * Sets the value of the starrating property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSTARRATING(String value) {
        this.starrating = value;
    }

    /**
     * Gets the value of the programrating property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the programrating property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPROGRAMRATING().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RatingType }
     *
     *
     */
    public List<RatingType> getPROGRAMRATING() {
        if (programrating == null) {
            programrating = new ArrayList<RatingType>();
        }
        return this.programrating;
    }

    /**
     * Gets the value of the runtime property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRUNTIME() {
        return runtime;
    }

    /**
     * Sets the value of the runtime property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setRUNTIME(String value) {
        this.runtime = value;
    }

    /**
     * Gets the value of the colorcode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCOLORCODE() {
        return colorcode;
    }

    /**
     * Sets the value of the colorcode property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setCOLORCODE(String value) {
        this.colorcode = value;
    }

    /**
     * Gets the value of the programlanguage property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPROGRAMLANGUAGE() {
        return programlanguage;
    }

    /**
     * Sets the value of the programlanguage property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setPROGRAMLANGUAGE(String value) {
        this.programlanguage = value;
    }

    /**
     * Gets the value of the audiocomponent property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the audiocomponent property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAUDIOCOMPONENT().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AudioComponentType }
     *
     *
     */
    public List<AudioComponentType> getAUDIOCOMPONENT() {
        if (audiocomponent == null) {
            audiocomponent = new ArrayList<AudioComponentType>();
        }
        return this.audiocomponent;
    }

    /**
     * Gets the value of the subtitlecomponent property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subtitlecomponent property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSUBTITLECOMPONENT().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SubtitleComponentType }
     *
     *
     */
    public List<SubtitleComponentType> getSUBTITLECOMPONENT() {
        if (subtitlecomponent == null) {
            subtitlecomponent = new ArrayList<SubtitleComponentType>();
        }
        return this.subtitlecomponent;
    }

    /**
     * Gets the value of the orgcountry property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getORGCOUNTRY() {
        return orgcountry;
    }

    /**
     * Sets the value of the orgcountry property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setORGCOUNTRY(String value) {
        this.orgcountry = value;
    }

    /**
     * Gets the value of the madefortv property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMADEFORTV() {
        return madefortv;
    }

    /**
     * Sets the value of the madefortv property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setMADEFORTV(String value) {
        this.madefortv = value;
    }

    /**
     * Gets the value of the sourcetype property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSOURCETYPE() {
        return sourcetype;
    }

    /**
     * Sets the value of the sourcetype property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSOURCETYPE(String value) {
        this.sourcetype = value;
    }

    /**
     * Gets the value of the showtype property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSHOWTYPE() {
        return showtype;
    }

    /**
     * Sets the value of the showtype property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSHOWTYPE(String value) {
        this.showtype = value;
    }

    /**
     * Gets the value of the holiday property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHOLIDAY() {
        return holiday;
    }

    /**
     * Sets the value of the holiday property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setHOLIDAY(String value) {
        this.holiday = value;
    }

    /**
     * Gets the value of the synepinum property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSYNEPINUM() {
        return synepinum;
    }

    /**
     * Sets the value of the synepinum property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setSYNEPINUM(String value) {
        this.synepinum = value;
    }

    /**
     * Gets the value of the altsynepinum property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getALTSYNEPINUM() {
        return altsynepinum;
    }

    /**
     * Sets the value of the altsynepinum property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setALTSYNEPINUM(String value) {
        this.altsynepinum = value;
    }

    /**
     * Gets the value of the epititle property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEPITITLE() {
        return epititle;
    }

    /**
     * Sets the value of the epititle property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setEPITITLE(String value) {
        this.epititle = value;
    }

    /**
     * Gets the value of the netsynsource property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNETSYNSOURCE() {
        return netsynsource;
    }

    /**
     * Sets the value of the netsynsource property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setNETSYNSOURCE(String value) {
        this.netsynsource = value;
    }

    /**
     * Gets the value of the netsyntype property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNETSYNTYPE() {
        return netsyntype;
    }

    /**
     * Sets the value of the netsyntype property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setNETSYNTYPE(String value) {
        this.netsyntype = value;
    }

    /**
     * Gets the value of the orgstudio property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getORGSTUDIO() {
        return orgstudio;
    }

    /**
     * Sets the value of the orgstudio property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setORGSTUDIO(String value) {
        this.orgstudio = value;
    }

    /**
     * Gets the value of the gamedate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getGAMEDATE() {
        return gamedate;
    }

    /**
     * Sets the value of the gamedate property.
     *
     * @param value allowed object is
     * {@link XMLGregorianCalendar }
     */
    public void setGAMEDATE(XMLGregorianCalendar value) {
        this.gamedate = value;
    }

    /**
     * Gets the value of the gametimezone property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGAMETIMEZONE() {
        return gametimezone;
    }

    /**
     * Sets the value of the gametimezone property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setGAMETIMEZONE(String value) {
        this.gametimezone = value;
    }

    /**
     * Gets the value of the orgairdate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getORGAIRDATE() {
        return orgairdate;
    }

    /**
     * Sets the value of the orgairdate property.
     *
     * @param value allowed object is
     * {@link XMLGregorianCalendar }
     */
    public void setORGAIRDATE(XMLGregorianCalendar value) {
        this.orgairdate = value;
    }

    /**
     * Gets the value of the uniqueid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUNIQUEID() {
        return uniqueid;
    }

    /**
     * Sets the value of the uniqueid property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setUNIQUEID(String value) {
        this.uniqueid = value;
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
        if (userdata == null) {
            userdata = new ArrayList<OrderDataType>();
        }
        return this.userdata;
    }

    /**
     * Gets the value of the programgeneric property.
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the programgeneric property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPROGRAMGENERIC().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GenericType }
     *
     *
     */
    public List<GenericType> getPROGRAMGENERIC() {
        if (programgeneric == null) {
            programgeneric = new ArrayList<GenericType>();
        }
        return this.programgeneric;
    }

    /**
     * Gets the value of the schedule property.
     *
     * @return possible object is
     * {@link TableTypeSGDSCHEDULE }
     */
    public TableTypeSGDSCHEDULE getSCHEDULE() {
        return schedule;
    }

    /**
     * Sets the value of the schedule property.
     *
     * @param value allowed object is
     * {@link TableTypeSGDSCHEDULE }
     */
    public void setSCHEDULE(TableTypeSGDSCHEDULE value) {
        this.schedule = value;
    }

    // Unlike the other lists, this one can be replaced wholesale. The given list is stored as is,
    // so later changes the caller makes to it are seen here. Passing null resets the field, and
    // the next getREDUCEDTITLE call then creates a fresh empty list.
    public void setReducedtitle(List<String> reducedtitle) {
        this.reducedtitle = reducedtitle;
    }

    // Returns the stored list and creates an empty one on first use; there is no setter, so
    // callers fill it by adding to this list.
    public List<String> getPROGRAMIMAGE() {
        // Null only until the first call or until unmarshalling finds an image element.
        if (programimage == null) {
            programimage = new ArrayList<String>();
        }
        return this.programimage;
    }
}
