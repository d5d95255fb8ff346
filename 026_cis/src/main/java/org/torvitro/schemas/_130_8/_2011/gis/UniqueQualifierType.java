package org.torvitro.schemas._130_8._2011.gis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/** GIS UniqueQualifier: asks for one object by its qualifier (not supported by the CIS server, only detected). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UniqueQualifierType")
public class UniqueQualifierType {
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "value")
    protected String value;
}
