package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The MEDIA table of an ETV document: its rows in document order (ETV_EPG.xsd type
 * TableType_SGD_MEDIA).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType_SGD_MEDIA", propOrder = { "row" })
public class TableTypeSGDMEDIA {

    @XmlElement(name = "row")
    protected List<RowTypeSGDMEDIA> row;

    /** The live list of rows, created on first use. */
    public List<RowTypeSGDMEDIA> getRow() {
        if (row == null) {
            row = new ArrayList<RowTypeSGDMEDIA>();
        }
        return this.row;
    }
}
