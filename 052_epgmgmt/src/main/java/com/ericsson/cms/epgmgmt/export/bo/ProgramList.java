/*
 * JAXB maps a PROGRAM XML element to this class by reading its fields directly, writing each
 * program as a row element.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * PROGRAM element holding a list of program rows.
 */
@XmlRootElement(name = "PROGRAM")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PROGRAM", propOrder = {"programs"})
public class ProgramList {

    // Starts as an empty list, so rows can be added through getPrograms before any set call.
    @XmlElement(name = "row")
    protected List<RowTypeSGDPROGRAM> programs = new ArrayList<RowTypeSGDPROGRAM>();

    public List<RowTypeSGDPROGRAM> getPrograms() {
        return programs;
    }

    // Stores the given reference as is, so a null argument leaves the field null.
    public void setPrograms(List<RowTypeSGDPROGRAM> programs) {
        this.programs = programs;
    }

}
