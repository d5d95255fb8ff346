package com.ericsson.cms.epgmgmt.etvinternal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The SCHEDULE table of an ETV document: its rows in document order (ETV_EPG.xsd type
 * TableType_SGD_SCHEDULE).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType_SGD_SCHEDULE", propOrder = { "row" })
public class TableTypeSGDSCHEDULE {

    @XmlElement(name = "row")
    protected List<RowTypeSGDSCHEDULE> row;

    /** The live list of rows, created on first use. */
    public List<RowTypeSGDSCHEDULE> getRow() {
        if (row == null) {
            row = new ArrayList<RowTypeSGDSCHEDULE>();
        }
        return this.row;
    }
}
