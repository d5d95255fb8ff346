package com.ericsson.cms.epgmgmt.etvinternal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The LINEUP table of an ETV document: its rows in document order (ETV_EPG.xsd type
 * TableType_SGD_LINEUP).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType_SGD_LINEUP", propOrder = { "row" })
public class TableTypeSGDLINEUP {

    @XmlElement(name = "row")
    protected List<RowTypeSGDLINEUP> row;

    /** The live list of rows, created on first use. */
    public List<RowTypeSGDLINEUP> getRow() {
        if (row == null) {
            row = new ArrayList<RowTypeSGDLINEUP>();
        }
        return this.row;
    }
}
