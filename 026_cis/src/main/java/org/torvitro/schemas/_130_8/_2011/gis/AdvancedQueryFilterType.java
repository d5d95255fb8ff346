package org.torvitro.schemas._130_8._2011.gis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/** GIS AdvancedQueryFilter: a query expression (not supported by the CIS server, only detected). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdvancedQueryFilterType")
public class AdvancedQueryFilterType {
    @XmlValue
    protected String value;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
