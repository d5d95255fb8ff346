package com.ericsson.cms.epgmgmt.etvinternal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The HEADEND table of an ETV document: its rows in document order (ETV_EPG.xsd type
 * TableType_SGD_HEADEND).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType_SGD_HEADEND", propOrder = { "row" })
public class TableTypeSGDHEADEND {

    @XmlElement(name = "row")
    protected List<RowTypeSGDHEADEND> row;

    /** The live list of rows, created on first use. */
    public List<RowTypeSGDHEADEND> getRow() {
        if (row == null) {
            row = new ArrayList<RowTypeSGDHEADEND>();
        }
        return this.row;
    }
}
