/*
 * Binds the VOD 3.0 query result as a list of ADI3 elements, each holding one document as a
 * string.
 */
package org.torvitro.schemas._130_4._2011.cis.query;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.torvitro.schemas._130_8._2011.gis.BasicQueryResultAbstractType;

/** CIS query result for the VOD 3.0 data model: the titles' ADI3 documents. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VOD30BasicQueryResultType", propOrder = {"adi3"})
public class VOD30BasicQueryResultType extends BasicQueryResultAbstractType {
    // Under the package's unqualified form, ADI3 has no namespace, and each string is written as
    // escaped text, not nested XML.
    @XmlElement(name = "ADI3")
    protected List<String> adi3;

    public List<String> getADI3() {
        if (adi3 == null) { adi3 = new ArrayList<String>(); }
        return adi3;
    }
}
