package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A role value of a name in the GLF names table: which role value (its id) and the name's value
 * and icon for it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfNamesRoleValue {

    @XmlAttribute(name = "rv")
    private String roleValueId;

    @XmlAttribute(name = "v")
    private String value;

    @XmlAttribute(name = "ic")
    private String icon;

    public String getRoleValueId() {
        return roleValueId;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }
}
