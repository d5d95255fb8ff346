/*
 * JAXB binding for a GIS basic query filter: a list of filter elements and an optional op
 * attribute saying whether matches are included or excluded.
 */
package org.torvitro.schemas._130_8._2011.gis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** GIS BasicQueryFilter: its elements all match (AND); op says whether matches are included or excluded. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicQueryFilterType", propOrder = {"basicFilterElement"})
public class BasicQueryFilterType {
    // At least one element is expected by the schema flag; the list is still empty until callers
    // fill it.
    @XmlElement(name = "BasicFilterElement", required = true)
    protected List<BasicFilterElementType> basicFilterElement;
    @XmlAttribute(name = "op")
    protected QueryFilterOpTypeEnumeration op;

    // Created on first access, so the getter never returns null and callers add to it directly.
    public List<BasicFilterElementType> getBasicFilterElement() {
        if (basicFilterElement == null) { basicFilterElement = new ArrayList<BasicFilterElementType>(); }
        return basicFilterElement;
    }
    // An absent op reads as INCLUDE, but the field stays null, so marshalling still leaves the
    // attribute out.
    public QueryFilterOpTypeEnumeration getOp() { return op == null ? QueryFilterOpTypeEnumeration.INCLUDE : op; }
    public void setOp(QueryFilterOpTypeEnumeration op) { this.op = op; }
}
