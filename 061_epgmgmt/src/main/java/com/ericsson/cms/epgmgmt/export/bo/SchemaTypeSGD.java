package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root content type holding the four table sections. An empty propOrder makes this an xs:all
 * group, so the four elements may appear in any order when read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SchemaType_SGD", propOrder = {})
public class SchemaTypeSGD {

    // Required by the schema; a null value is omitted when marshalled.
    @XmlElement(name = "HEADEND", required = true)
    private TableTypeSGDHEADEND headend;

    @XmlElement(name = "LINEUP", required = true)
    private TableTypeSGDLINEUP lineup;

    // Station table whose rows use the station row binding.
    @XmlElement(name = "STATION", required = true)
    private TableTypeSGDSTATION station;

    @XmlElement(name = "PROGRAM", required = true)
    private TableTypeSGDPROGRAM program;

    /**
     * Gets the value of the headend property.
     * 
     * @return possible object is {@link TableTypeSGDHEADEND }
     * 
     */
    public TableTypeSGDHEADEND getHEADEND() {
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
        this.headend = value;
    }

    /**
     * Gets the value of the lineup property.
     * 
     * @return possible object is {@link TableTypeSGDLINEUP }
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
     * Gets the value of the station property.
     * 
     * @return possible object is {@link TableTypeSGDSTATION }
     * 
     */
    public TableTypeSGDSTATION getSTATION() {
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
        this.station = value;
    }

    /**
     * Gets the value of the program property.
     * 
     * @return possible object is {@link TableTypeSGDPROGRAM }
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

}
