package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Name/value entry of a row, grouped by asset (for example a provider's own field). Written as the element text with the
 * qualifiers as attributes (ETV_EPG.xsd type Generic_Type).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Generic_Type", propOrder = { "value" })
public class GenericType {

    @XmlValue
    protected String value;

    @XmlAttribute(name = "Asset")
    protected String asset;

    @XmlAttribute(name = "Name")
    protected String name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String value) {
        this.asset = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
