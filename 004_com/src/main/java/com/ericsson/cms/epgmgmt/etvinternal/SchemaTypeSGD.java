package com.ericsson.cms.epgmgmt.etvinternal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly rather than the getters and setters, and the empty propOrder lets
 * the child tables appear in any order, as in an xs:all group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SchemaType_SGD", propOrder = {  })
public class SchemaTypeSGD {

    // HEADEND, LINEUP, STATION and PROGRAM are marked required; SCHEDULE and MEDIA may be absent,
    // so their getters can return null after unmarshalling.
    @XmlElement(name = "HEADEND", required = true)
    protected TableTypeSGDHEADEND headend;

    @XmlElement(name = "LINEUP", required = true)
    protected TableTypeSGDLINEUP lineup;

    // Optional table; callers must handle a null value when the document has no SCHEDULE element.
    @XmlElement(name = "SCHEDULE")
    protected TableTypeSGDSCHEDULE schedule;

    @XmlElement(name = "STATION", required = true)
    protected TableTypeSGDSTATION station;

    @XmlElement(name = "PROGRAM", required = true)
    protected TableTypeSGDPROGRAM program;

    // Optional table; null when the document has no MEDIA element.
    @XmlElement(name = "MEDIA")
    protected TableTypeSGDMEDIA media;

    /** 
     * Gets the value of the headend property.
     * 
     * @return
     *     possible object is
     *     {@link TableTypeSGDHEADEND }
     *     
     */
    public TableTypeSGDHEADEND getHEADEND() {
        // Returns null if the HEADEND element was not present or was not set.
        return headend;
    }

    /**
     * Sets the value of the headend property.
     * 
     * @param value
     *     allowed object is
     *     {@link TableTypeSGDHEADEND }
     *     
     */
    public void setHEADEND(TableTypeSGDHEADEND value) {
        this.headend = value;
    }

    /**
     * Gets the value of the lineup property.
     * 
     * @return
     *     possible object is
     *     {@link TableTypeSGDLINEUP }
     *     
     */
    public TableTypeSGDLINEUP getLINEUP() {
        return lineup;
    }

    /**
     * Sets the value of the lineup property.
     * 
     * @param value
     *     allowed object is
     *     {@link TableTypeSGDLINEUP }
     *     
     */
    public void setLINEUP(TableTypeSGDLINEUP value) {
        this.lineup = value;
    }

    /**
     * Gets the value of the schedule property.
     * 
     * @return
     *     possible object is
     *     {@link TableTypeSGDSCHEDULE }
     *     
     */
    public TableTypeSGDSCHEDULE getSCHEDULE() {
        return schedule;
    }

    /**
     * Sets the value of the schedule property.
     * 
     * @param value
     *     allowed object is
     *     {@link TableTypeSGDSCHEDULE }
     *     
     */
    public void setSCHEDULE(TableTypeSGDSCHEDULE value) {
        this.schedule = value;
    }

    /**
     * Gets the value of the station property.
     * 
     * @return
     *     possible object is
     *     {@link TableTypeSGDSTATION }
     *     
     */
    public TableTypeSGDSTATION getSTATION() {
        return station;
    }

    /**
     * Sets the value of the station property.
     * 
     * @param value
     *     allowed object is
     *     {@link TableTypeSGDSTATION }
     *     
     */
    public void setSTATION(TableTypeSGDSTATION value) {
        this.station = value;
    }

    /**
     * Gets the value of the program property.
     * 
     * @return
     *     possible object is
     *     {@link TableTypeSGDPROGRAM }
     *     
     */
    public TableTypeSGDPROGRAM getPROGRAM() {
        return program;
    }

    /**
     * Sets the value of the program property.
     * 
     * @param value
     *     allowed object is
     *     {@link TableTypeSGDPROGRAM }
     *     
     */
    public void setPROGRAM(TableTypeSGDPROGRAM value) {
        this.program = value;
    }

    /**
     * Gets the value of the media property.
     * 
     * @return
     *     possible object is
     *     {@link TableTypeSGDMEDIA }
     *     
     */
    public TableTypeSGDMEDIA getMEDIA() {
        return media;
    }

    /**
     * Sets the value of the media property.
     * 
     * @param value
     *     allowed object is
     *     {@link TableTypeSGDMEDIA }
     *     
     */
    public void setMEDIA(TableTypeSGDMEDIA value) {
        this.media = value;
    }

}
