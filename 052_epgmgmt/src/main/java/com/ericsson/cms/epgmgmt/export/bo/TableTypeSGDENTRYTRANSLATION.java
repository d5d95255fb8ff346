package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The ENTRYTRANSLATION table of an ETV document: its rows in document order (ETV_EPG.xsd type
 * TableType_SGD_ENTRYTRANSLATION).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType_SGD_ENTRYTRANSLATION", propOrder = { "row" })
public class TableTypeSGDENTRYTRANSLATION {

    @XmlElement(name = "row")
    protected List<RowTypeSGDENTRYTRANSLATION> row;

    /** The live list of rows, created on first use. */
    public List<RowTypeSGDENTRYTRANSLATION> getRow() {
        if (row == null) {
            row = new ArrayList<RowTypeSGDENTRYTRANSLATION>();
        }
        return this.row;
    }
}
