package com.ericsson.cms.epgmgmt.etvinternal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A rating value given by one rating authority. Written as the element text with the
 * qualifiers as attributes (ETV_EPG.xsd type Rating_Type).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Rating_Type", propOrder = { "value" })
public class RatingType {

    @XmlValue
    protected String value;

    @XmlAttribute(name = "Authority")
    protected String authority;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String value) {
        this.authority = value;
    }
}
