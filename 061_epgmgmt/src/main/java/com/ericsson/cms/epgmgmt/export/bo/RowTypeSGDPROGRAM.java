package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for RowType_SGD_PROGRAM complex type.
 * 
 * <p>This is the program infomation for the programm
 * It has a PROGRAM_GENERIC is contains additional imformation which 
 * may not always be populated with the same data
 * That is besides basic
 * It has a SCHEDULE a list of scheduled dates for this program.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_PROGRAM", propOrder = { "databasekey", "language", "title", "reducedtitle", "alttitle",
        "reduceddesc", "advisorydesc", "castnamerole", "creditsnamerole", "genredesc", "desc", "year", "mpaarating",
        "starrating", "programrating", "runtime", "colorcode", "programlanguage", "audiocomponent",
        "subtitlecomponent", "orgcountry", "madefortv", "sourcetype", "showtype", "holiday", "synepinum",
        "altsynepinum", "epititle", "netsynsource", "netsyntype", "orgstudio", "gamedate", "gametimezone", "orgairdate",
        "uniqueid", "userdata", "programgeneric", "schedule" })
public class RowTypeSGDPROGRAM {
    // Private field of this class, start from here
    @XmlElement(name = "DATABASE_KEY", required = true)
    private String databasekey;
    // Each field's element name fixes the XML tag, and propOrder on the class fixes the order of
    // elements on output. A new field must be added to propOrder as well, or JAXB rejects the
    // class when the context is built.
    @XmlElement(name = "LANGUAGE", required = true)
    private String language;
    @XmlElement(name = "TITLE", required = true)
    private String title;
    // REDUCED_TITLE is marked required, yet the getter creates an empty list on demand. An empty
    // list writes no elements at all, so a row with no reduced titles still marshals without
    // error.
    @XmlElement(name = "REDUCED_TITLE", required = true)
    private List<String> reducedtitle;
    @XmlElement(name = "ALT_TITLE")
    private String alttitle;
    @XmlElement(name = "REDUCED_DESC")
    private List<String> reduceddesc;
    @XmlElement(name = "ADVISORY_DESC")
    private List<String> advisorydesc;
    @XmlElement(name = "CAST_NAME_ROLE")
    private List<CASTNAMEROLEType> castnamerole;
    @XmlElement(name = "CREDITS_NAME_ROLE")
    private List<CREDITSNAMEROLEType> creditsnamerole;
    @XmlElement(name = "GENRE_DESC")
    private List<String> genredesc;
    // DESC is required like the reduced title. An empty list writes no DESC elements, and nothing
    // here stops that.
    @XmlElement(name = "DESC", required = true)
    private List<String> desc;
    @XmlElement(name = "YEAR")
    private String year;
    @XmlElement(name = "MPAA_RATING")
    private String mpaarating;
    @XmlElement(name = "STAR_RATING")
    private String starrating;
    @XmlElement(name = "PROGRAM_RATING")
    private List<RatingType> programrating;
    @XmlElement(name = "RUN_TIME")
    private String runtime;
    @XmlElement(name = "COLOR_CODE")
    private String colorcode;
    @XmlElement(name = "PROGRAM_LANGUAGE")
    private String programlanguage;
    @XmlElement(name = "AUDIO_COMPONENT")
    private List<AudioComponentType> audiocomponent;
    @XmlElement(name = "SUBTITLE_COMPONENT")
    private List<SubtitleComponentType> subtitlecomponent;
    @XmlElement(name = "ORG_COUNTRY")
    private String orgcountry;
    @XmlElement(name = "MADE_FOR_TV")
    private String madefortv;
    @XmlElement(name = "SOURCE_TYPE")
    private String sourcetype;
    @XmlElement(name = "SHOW_TYPE")
    private String showtype;
    @XmlElement(name = "HOLIDAY")
    private String holiday;
    @XmlElement(name = "SYN_EPI_NUM")
    private String synepinum;
    @XmlElement(name = "ALT_SYN_EPI_NUM")
    private String altsynepinum;
    @XmlElement(name = "EPI_TITLE")
    private String epititle;
    @XmlElement(name = "NET_SYN_SOURCE")
    private String netsynsource;
    @XmlElement(name = "NET_SYN_TYPE")
    private String netsyntype;
    @XmlElement(name = "ORG_STUDIO", required = true)
    private String orgstudio;
    // Dates are XMLGregorianCalendar so JAXB writes them in XML Schema lexical form. A null value
    // leaves the element out of the output.
    @XmlElement(name = "GAME_DATE")
    private XMLGregorianCalendar gamedate;
    @XmlElement(name = "GAME_TIME_ZONE")
    private String gametimezone;
    @XmlElement(name = "ORG_AIR_DATE")
    private XMLGregorianCalendar orgairdate;
    @XmlElement(name = "UNIQUE_ID")
    private String uniqueid;
    @XmlElement(name = "USER_DATA")
    private List<String> userdata;
    @XmlElement(name = "PROGRAM_GENERIC")
    private List<GenericType> programgeneric;
    // SCHEDULE is a single nested table rather than a list. It has no lazy getter, so getSCHEDULE
    // returns null until something sets it.
    @XmlElement(name = "SCHEDULE")
    private TableTypeSGDSCHEDULE schedule;

    /**
     * Gets the value of the databasekey property.
     * 
     * 
     */
    public String getDATABASEKEY() {
        return this.databasekey;
    }

    /**
     * Sets the value of the databasekey property.
     * 
     * 
     */
    public void setDATABASEKEY(final String value) {
        this.databasekey = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * 
     */
    public String getLANGUAGE() {
        return this.language;
    }

    /**
     * Sets the value of the language property.
     * 
     * 
     */
    public void setLANGUAGE(final String value) {
        this.language = value;
    }

    /**
     * Gets the value of the title property.
     * 
     * 
     */
    public String getTITLE() {
        return this.title;
    }

    /**
     * Sets the value of the title property.
     * 
     * 
     */
    public void setTITLE(final String value) {
        this.title = value;
    }

    /**
     * Gets the value of the reducedtitle property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<String> getREDUCEDTITLE() {
        // Lazily creates the list so callers always get a non-null list to add to. JAXB also fills
        // this field on unmarshalling, so it stays null only until the first read or the first
        // element.
        if (this.reducedtitle == null) {
            this.reducedtitle = new ArrayList<String>();
        }
        return this.reducedtitle;
    }

    /**
     * Gets the value of the alttitle property.
     * 
     * 
     */
    public String getALTTITLE() {
        return this.alttitle;
    }

    /**
     * Sets the value of the alttitle property.
     * 
     * 
     */
    public void setALTTITLE(final String value) {
        this.alttitle = value;
    }

    /**
     * Gets the value of the reduceddesc property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<String> getREDUCEDDESC() {
        // Same lazy creation as the reduced title list. Calling the getter on an empty row gives
        // an empty list, not null.
        if (this.reduceddesc == null) {
            this.reduceddesc = new ArrayList<String>();
        }
        return this.reduceddesc;
    }

    /**
     * Sets the value of the reduceddesc property.
     * 
     * 
     */
    public void setReduceddesc(final List<String> reduceddesc) {
        // The caller's list is stored as it is, not copied. Later changes to it show up in this
        // row, and passing null makes the next getter call create a fresh empty list.
        this.reduceddesc = reduceddesc;
    }

    /**
     * Gets the value of the advisorydesc property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<String> getADVISORYDESC() {
        if (this.advisorydesc == null) {
            this.advisorydesc = new ArrayList<String>();
        }
        return this.advisorydesc;
    }

    /**
     * Sets the value of the advisorydesc property.
     * 
     * 
     */
    public void setAdvisorydesc(final List<String> advisorydesc) {
        this.advisorydesc = advisorydesc;
    }

    /**
     * Gets the value of the castnamerole property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<CASTNAMEROLEType> getCASTNAMEROLE() {
        // Cast entries keep the order they were added in, and that order is the order they are
        // written out.
        if (this.castnamerole == null) {
            this.castnamerole = new ArrayList<CASTNAMEROLEType>();
        }
        return this.castnamerole;
    }

    /**
     * Sets the value of the castnamerole property.
     * 
     * 
     */
    public void setCastnamerole(final List<CASTNAMEROLEType> castnamerole) {
        this.castnamerole = castnamerole;
    }

    /**
     * Gets the value of the creditsnamerole property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<CREDITSNAMEROLEType> getCREDITSNAMEROLE() {
        if (this.creditsnamerole == null) {
            this.creditsnamerole = new ArrayList<CREDITSNAMEROLEType>();
        }
        return this.creditsnamerole;
    }

    /**
     * Sets the value of the creditsnamerole property.
     * 
     * 
     */
    public void setCreditsnamerole(final List<CREDITSNAMEROLEType> creditsnamerole) {
        this.creditsnamerole = creditsnamerole;
    }

    /**
     * Gets the value of the genredesc property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<String> getGENREDESC() {
        if (this.genredesc == null) {
            this.genredesc = new ArrayList<String>();
        }
        return this.genredesc;
    }

    /**
     * Sets the value of the genredesc property.
     * 
     * 
     */
    public void setGenredesc(final List<String> genredesc) {
        this.genredesc = genredesc;
    }

    /**
     * Gets the value of the desc property.
     * 
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<String> getDESC() {
        if (this.desc == null) {
            this.desc = new ArrayList<String>();
        }
        return this.desc;
    }

    /**
     * Sets the value of the desc property.
     * 
     * 
     */
    public void setDesc(final List<String> desc) {
        this.desc = desc;
    }

    /**
     * Gets the value of the year property.
     * 
     * 
     */
    public String getYEAR() {
        return this.year;
    }

    /**
     * Sets the value of the year property.
     * 
     * 
     */
    public void setYEAR(final String value) {
        this.year = value;
    }

    /**
     * Gets the value of the mpaarating property.
     * 
     * 
     */
    public String getMPAARATING() {
        return this.mpaarating;
    }

    /**
     * Sets the value of the mpaarating property.
     * 
     * 
     */
    public void setMPAARATING(final String value) {
        this.mpaarating = value;
    }

    /**
     * Gets the value of the starrating property.
     * 
     * 
     */
    public String getSTARRATING() {
        return this.starrating;
    }

    /**
     * Sets the value of the starrating property.
     * 
     * 
     */
    public void setSTARRATING(final String value) {
        this.starrating = value;
    }

    /**
     * Gets the value of the programrating property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<RatingType> getPROGRAMRATING() {
        // A rating list that is never filled leaves no PROGRAM_RATING elements in the output.
        if (this.programrating == null) {
            this.programrating = new ArrayList<RatingType>();
        }
        return this.programrating;
    }

    /**
     * Sets the value of the programrating property.
     * 
     * 
     */
    public void setProgramrating(final List<RatingType> programrating) {
        this.programrating = programrating;
    }

    /**
     * Gets the value of the runtime property.
     * 
     * 
     */
    public String getRUNTIME() {
        return this.runtime;
    }

    /**
     * Sets the value of the runtime property.
     * 
     * 
     */
    public void setRUNTIME(final String value) {
        this.runtime = value;
    }

    /**
     * Gets the value of the colorcode property.
     * 
     * 
     */
    public String getCOLORCODE() {
        return this.colorcode;
    }

    /**
     * Sets the value of the colorcode property.
     * 
     * 
     */
    public void setCOLORCODE(final String value) {
        this.colorcode = value;
    }

    /**
     * Gets the value of the programlanguage property.
     * 
     * 
     */
    public String getPROGRAMLANGUAGE() {
        return this.programlanguage;
    }

    /**
     * Sets the value of the programlanguage property.
     * 
     * 
     */
    public void setPROGRAMLANGUAGE(final String value) {
        this.programlanguage = value;
    }

    /**
     * Gets the value of the audiocomponent property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<AudioComponentType> getAUDIOCOMPONENT() {
        if (this.audiocomponent == null) {
            this.audiocomponent = new ArrayList<AudioComponentType>();
        }
        return this.audiocomponent;
    }

    /**
     * Sets the value of the audiocomponent property.
     * 
     * 
     */
    public void setAudiocomponent(final List<AudioComponentType> audiocomponent) {
        this.audiocomponent = audiocomponent;
    }

    /**
     * Gets the value of the subtitlecomponent property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<SubtitleComponentType> getSUBTITLECOMPONENT() {
        if (this.subtitlecomponent == null) {
            this.subtitlecomponent = new ArrayList<SubtitleComponentType>();
        }
        return this.subtitlecomponent;
    }

    /**
     * Sets the value of the subtitlecomponent property.
     * 
     * 
     */
    public void setSubtitlecomponent(final List<SubtitleComponentType> subtitlecomponent) {
        this.subtitlecomponent = subtitlecomponent;
    }

    /**
     * Gets the value of the orgcountry property.
     * 
     * 
     */
    public String getORGCOUNTRY() {
        return this.orgcountry;
    }

    /**
     * Sets the value of the orgcountry property.
     * 
     * 
     */
    public void setORGCOUNTRY(final String value) {
        this.orgcountry = value;
    }

    /**
     * Gets the value of the madefortv property.
     * 
     * 
     */
    public String getMADEFORTV() {
        return this.madefortv;
    }

    /**
     * Sets the value of the madefortv property.
     * 
     * 
     */
    public void setMADEFORTV(final String value) {
        this.madefortv = value;
    }

    /**
     * Gets the value of the sourcetype property.
     * 
     * 
     */
    public String getSOURCETYPE() {
        return this.sourcetype;
    }

    /**
     * Sets the value of the sourcetype property.
     * 
     * 
     */
    public void setSOURCETYPE(final String value) {
        this.sourcetype = value;
    }

    /**
     * Gets the value of the showtype property.
     * 
     * 
     */
    public String getSHOWTYPE() {
        return this.showtype;
    }

    /**
     * Sets the value of the showtype property.
     * 
     * 
     */
    public void setSHOWTYPE(final String value) {
        this.showtype = value;
    }

    /**
     * Gets the value of the holiday property.
     * 
     * 
     */
    public String getHOLIDAY() {
        return this.holiday;
    }

    /**
     * Sets the value of the holiday property.
     * 
     * 
     */
    public void setHOLIDAY(final String value) {
        this.holiday = value;
    }

    /**
     * Gets the value of the synepinum property.
     * 
     * 
     */
    public String getSYNEPINUM() {
        return this.synepinum;
    }

    /**
     * Sets the value of the synepinum property.
     * 
     * 
     */
    public void setSYNEPINUM(final String value) {
        this.synepinum = value;
    }

    /**
     * Gets the value of the altsynepinum property.
     * 
     * 
     */
    public String getALTSYNEPINUM() {
        return this.altsynepinum;
    }

    /**
     * Sets the value of the altsynepinum property.
     * 
     * 
     */
    public void setALTSYNEPINUM(final String value) {
        this.altsynepinum = value;
    }

    /**
     * Gets the value of the epititle property.
     * 
     * 
     */
    public String getEPITITLE() {
        return this.epititle;
    }

    /**
     * Sets the value of the epititle property.
     * 
     * 
     */
    public void setEPITITLE(final String value) {
        this.epititle = value;
    }

    /**
     * Gets the value of the netsynsource property.
     * 
     * 
     */
    public String getNETSYNSOURCE() {
        return this.netsynsource;
    }

    /**
     * Sets the value of the netsynsource property.
     * 
     * 
     */
    public void setNETSYNSOURCE(final String value) {
        this.netsynsource = value;
    }

    /**
     * Gets the value of the netsyntype property.
     * 
     * 
     */
    public String getNETSYNTYPE() {
        return this.netsyntype;
    }

    /**
     * Sets the value of the netsyntype property.
     * 
     * 
     */
    public void setNETSYNTYPE(final String value) {
        this.netsyntype = value;
    }

    /**
     * Gets the value of the orgstudio property.
     * 
     * 
     */
    public String getORGSTUDIO() {
        return this.orgstudio;
    }

    /**
     * Sets the value of the orgstudio property.
     * 
     * 
     */
    public void setORGSTUDIO(final String value) {
        this.orgstudio = value;
    }

    /**
     * Gets the value of the gamedate property.
     * 
     * 
     */
    public XMLGregorianCalendar getGAMEDATE() {
        return this.gamedate;
    }

    /**
     * Sets the value of the gamedate property.
     * 
     * 
     */
    public void setGAMEDATE(final XMLGregorianCalendar value) {
        this.gamedate = value;
    }

    /**
     * Gets the value of the gametimezone property.
     * 
     * 
     */
    public String getGAMETIMEZONE() {
        return this.gametimezone;
    }

    /**
     * Sets the value of the gametimezone property.
     * 
     * 
     */
    public void setGAMETIMEZONE(final String value) {
        this.gametimezone = value;
    }

    /**
     * Gets the value of the orgairdate property.
     * 
     * 
     */
    public XMLGregorianCalendar getORGAIRDATE() {
        return this.orgairdate;
    }

    /**
     * Sets the value of the orgairdate property.
     * 
     * 
     */
    public void setORGAIRDATE(final XMLGregorianCalendar value) {
        this.orgairdate = value;
    }

    /**
     * Gets the value of the uniqueid property.
     * 
     * 
     */
    public String getUNIQUEID() {
        return this.uniqueid;
    }

    /**
     * Sets the value of the uniqueid property.
     * 
     * 
     */
    public void setUNIQUEID(final String value) {
        this.uniqueid = value;
    }

    /**
     * Gets the value of the userdata property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<String> getUSERDATA() {
        if (this.userdata == null) {
            this.userdata = new ArrayList<String>();
        }
        return this.userdata;
    }

    /**
     * Sets the value of the userdata property.
     * 
     * 
     */
    public void setUserdata(final List<String> userdata) {
        this.userdata = userdata;
    }

    /**
     * Gets the value of the programgeneric property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * 
     */
    public List<GenericType> getPROGRAMGENERIC() {
        // Same lazy creation as the other list fields. An empty list writes no PROGRAM_GENERIC
        // elements.
        if (this.programgeneric == null) {
            this.programgeneric = new ArrayList<GenericType>();
        }
        return this.programgeneric;
    }

    /**
     * Sets the value of the programgeneric property.
     * 
     * 
     */
    public void setProgramgeneric(final List<GenericType> programgeneric) {
        this.programgeneric = programgeneric;
    }

    /**
     * Gets the value of the schedule property.
     * 
     * 
     */
    public TableTypeSGDSCHEDULE getSCHEDULE() {
        return this.schedule;
    }

    /**
     * Sets the value of the schedule property.
     * 
     * 
     */
    public void setSCHEDULE(final TableTypeSGDSCHEDULE value) {
        this.schedule = value;
    }

    // This setter stores the caller's list itself, as the other list setters do. Setting null is
    // allowed, and getREDUCEDTITLE then creates a new empty list.
    public void setReducedtitle(final List<String> reducedtitle) {
        this.reducedtitle = reducedtitle;
    }
}
