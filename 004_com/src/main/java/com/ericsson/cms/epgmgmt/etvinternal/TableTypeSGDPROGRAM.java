package com.ericsson.cms.epgmgmt.etvinternal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The PROGRAM table of an ETV document: its rows in document order (ETV_EPG.xsd type
 * TableType_SGD_PROGRAM).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType_SGD_PROGRAM", propOrder = { "row" })
public class TableTypeSGDPROGRAM {

    @XmlElement(name = "row")
    protected List<RowTypeSGDPROGRAM> row;

    /** The live list of rows, created on first use. */
    public List<RowTypeSGDPROGRAM> getRow() {
        if (row == null) {
            row = new ArrayList<RowTypeSGDPROGRAM>();
        }
        return this.row;
    }
}
