package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One typed attribute of a series link. Written as the element text with the
 * qualifiers as attributes (ETV_EPG.xsd type SeriesAttribute_Type).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeriesAttribute_Type", propOrder = { "value" })
public class SeriesAttributeType {

    @XmlValue
    protected String value;

    @XmlAttribute(name = "AttributeType")
    protected String attributeType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String value) {
        this.attributeType = value;
    }
}
