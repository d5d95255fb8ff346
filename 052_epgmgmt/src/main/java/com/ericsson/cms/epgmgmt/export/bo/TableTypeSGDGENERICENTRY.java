package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The GENERICENTRY table of an ETV document: its rows in document order (ETV_EPG.xsd type
 * TableType_SGD_GENERICENTRY).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType_SGD_GENERICENTRY", propOrder = { "row" })
public class TableTypeSGDGENERICENTRY {

    @XmlElement(name = "row")
    protected List<RowTypeSGDGENERICENTRY> row;

    /** The live list of rows, created on first use. */
    public List<RowTypeSGDGENERICENTRY> getRow() {
        if (row == null) {
            row = new ArrayList<RowTypeSGDGENERICENTRY>();
        }
        return this.row;
    }
}
