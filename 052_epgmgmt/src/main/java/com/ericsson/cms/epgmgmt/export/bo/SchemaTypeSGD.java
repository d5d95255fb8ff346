package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SchemaType_SGD complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="SchemaType_SGD">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="HEADEND" type="{}TableType_SGD_HEADEND" minOccurs="0"/>
 *         &lt;element name="LINEUP" type="{}TableType_SGD_LINEUP" minOccurs="0"/>
 *         &lt;element name="SCHEDULE" type="{}TableType_SGD_SCHEDULE" minOccurs="0"/>
 *         &lt;element name="STATION" type="{}TableType_SGD_STATION" minOccurs="0"/>
 *         &lt;element name="PROGRAM" type="{}TableType_SGD_PROGRAM" minOccurs="0"/>
 *         &lt;element name="MEDIA" type="{}TableType_SGD_MEDIA" minOccurs="0"/>
 *         &lt;element name="GENERICENTRY" type="{}TableType_SGD_GENERICENTRY" minOccurs="0"/>
 *         &lt;element name="ENTRYTRANSLATION" type="{}TableType_SGD_ENTRYTRANSLATION" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SchemaType_SGD", propOrder = {})
public class SchemaTypeSGD {

    // The empty propOrder on the class matches the schema's xs:all. The eight tables have no fixed
    // order among themselves, and each appears at most once. A table left null is omitted from the
    // document, so an export only needs to set the tables it carries.
    @XmlElement(name = "HEADEND")
    protected TableTypeSGDHEADEND      headend;
    @XmlElement(name = "LINEUP")
    protected TableTypeSGDLINEUP       lineup;
    @XmlElement(name = "SCHEDULE")
    protected TableTypeSGDSCHEDULE     schedule;
    @XmlElement(name = "STATION")
    protected TableTypeSGDSTATION      station;
    @XmlElement(name = "PROGRAM")
    protected TableTypeSGDPROGRAM      program;
    @XmlElement(name = "MEDIA")
    protected TableTypeSGDMEDIA        media;
    @XmlElement(name = "GENERICENTRY")
    protected TableTypeSGDGENERICENTRY genericentry;
    @XmlElement(name = "ENTRYTRANSLATION")
    protected TableTypeSGDENTRYTRANSLATION entrytranslation;

    /**
     * Gets the value of the headend property.
     * 
     * @return
     *         possible object is {@link TableTypeSGDHEADEND }
     * 
     */
    public TableTypeSGDHEADEND getHEADEND() {
        // Returns null when the table was never set, so callers must check before use.
        return headend;
    }

    /**
     * Sets the value of the headend property.
     * 
     * @param value
     *            allowed object is {@link TableTypeSGDHEADEND }
     * 
     */
    public void setHEADEND(TableTypeSGDHEADEND value) {
        // Replaces the whole table. Passing null removes it from the output.
        this.headend = value;
    }

    /**
     * Gets the value of the lineup property.
     * 
     * @return
     *         possible object is {@link TableTypeSGDLINEUP }
     * 
     */
    public TableTypeSGDLINEUP getLINEUP() {
        return lineup;
    }

    /**
     * Sets the value of the lineup property.
     * 
     * @param value
     *            allowed object is {@link TableTypeSGDLINEUP }
     * 
     */
    public void setLINEUP(TableTypeSGDLINEUP value) {
        this.lineup = value;
    }

    /**
     * Gets the value of the schedule property.
     * 
     * @return
     *         possible object is {@link TableTypeSGDSCHEDULE }
     * 
     */
    public TableTypeSGDSCHEDULE getSCHEDULE() {
        return schedule;
    }

    /**
     * Sets the value of the schedule property.
     * 
     * @param value
     *            allowed object is {@link TableTypeSGDSCHEDULE }
     * 
     */
    public void setSCHEDULE(TableTypeSGDSCHEDULE value) {
        this.schedule = value;
    }

    /**
     * Gets the value of the station property.
     * 
     * @return
     *         possible object is {@link TableTypeSGDSTATION }
     * 
     */
    public TableTypeSGDSTATION getSTATION() {
        // Null unless a station table was set or read in.
        return station;
    }

    /**
     * Sets the value of the station property.
     * 
     * @param value
     *            allowed object is {@link TableTypeSGDSTATION }
     * 
     */
    public void setSTATION(TableTypeSGDSTATION value) {
        // Replaces any station table already held, so rows are not merged.
        this.station = value;
    }

    /**
     * Gets the value of the program property.
     * 
     * @return
     *         possible object is {@link TableTypeSGDPROGRAM }
     * 
     */
    public TableTypeSGDPROGRAM getPROGRAM() {
        return program;
    }

    /**
     * Sets the value of the program property.
     * 
     * @param value
     *            allowed object is {@link TableTypeSGDPROGRAM }
     * 
     */
    public void setPROGRAM(TableTypeSGDPROGRAM value) {
        this.program = value;
    }

    /**
     * Gets the value of the media property.
     * 
     * @return
     *         possible object is {@link TableTypeSGDMEDIA }
     * 
     */
    public TableTypeSGDMEDIA getMEDIA() {
        return media;
    }

    /**
     * Sets the value of the media property.
     * 
     * @param value
     *            allowed object is {@link TableTypeSGDMEDIA }
     * 
     */
    public void setMEDIA(TableTypeSGDMEDIA value) {
        this.media = value;
    }

    /**
     * Gets the value of the genericentry property.
     * 
     * @return
     *         possible object is {@link TableTypeSGDGENERICENTRY }
     * 
     */
    public TableTypeSGDGENERICENTRY getGENERICENTRY() {
        return genericentry;
    }

    /**
     * Sets the value of the genericentry property.
     * 
     * @param value
     *            allowed object is {@link TableTypeSGDGENERICENTRY }
     * 
     */
    public void setGENERICENTRY(TableTypeSGDGENERICENTRY value) {
        this.genericentry = value;
    }

    /**
     * Gets the value of the entrytranslation property.
     * 
     * @return
     *         possible object is {@link TableTypeSGDENTRYTRANSLATION }
     * 
     */
    public TableTypeSGDENTRYTRANSLATION getENTRYTRANSLATION() {
        return entrytranslation;
    }

    public void getENTRYTRANSLATION(TableTypeSGDENTRYTRANSLATION value) {
        this.entrytranslation = value;
    }

}
