package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An event id of a schedule, typed by the identifier system that issued it. Written as the element text with the
 * qualifiers as attributes (ETV_EPG.xsd type EventId_Type).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventId_Type", propOrder = { "value" })
public class EventIdType {

    @XmlValue
    protected String value;

    @XmlAttribute(name = "IdentifierType")
    protected String identifierType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIdentifierType() {
        return identifierType;
    }

    public void setIdentifierType(String value) {
        this.identifierType = value;
    }
}
