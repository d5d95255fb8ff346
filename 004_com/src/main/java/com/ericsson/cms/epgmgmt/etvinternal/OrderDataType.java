package com.ericsson.cms.epgmgmt.etvinternal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One USER_DATA entry of a row: its text and its 1-based position among the row's user data
 * columns (ETV_EPG.xsd type UserData_Type).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserData_Type", propOrder = { "value" })
public class OrderDataType {

    @XmlValue
    protected String value;

    @XmlAttribute(name = "Order")
    protected int order;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
