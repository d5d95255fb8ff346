package org.torvitro.schemas._130_8._2011.gis;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/** GIS query filter operation: the filter's matches are included or excluded. */
@XmlType(name = "queryFilterOpTypeEnumeration")
@XmlEnum
public enum QueryFilterOpTypeEnumeration {
    @XmlEnumValue("include") INCLUDE,
    @XmlEnumValue("exclude") EXCLUDE
}
