package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The STATION table of an ETV document: its rows in document order (ETV_EPG.xsd type
 * TableType_SGD_STATION).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType_SGD_STATION", propOrder = { "row" })
public class TableTypeSGDSTATION {

    @XmlElement(name = "row")
    protected List<RowTypeSGDSTATION> row;

    /** The live list of rows, created on first use. */
    public List<RowTypeSGDSTATION> getRow() {
        if (row == null) {
            row = new ArrayList<RowTypeSGDSTATION>();
        }
        return this.row;
    }
}
