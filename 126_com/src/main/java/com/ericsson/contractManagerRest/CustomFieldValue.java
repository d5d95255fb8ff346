/*
 * Pairs the id of a user-defined field with its value, both carried as XML attributes through
 * JAXB.
 */
package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The value of a user-defined field, by the field's id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customFieldValue", namespace = "http://contracts.example/contractmanager")
public class CustomFieldValue {

    /**
     * A plain string; nothing here checks that a field with this id exists.
     */
    @XmlAttribute(name = "customFieldId")
    protected String customFieldId;
    @XmlAttribute(name = "value")
    protected String value;

    public String getCustomFieldId() {
        return customFieldId;
    }

    /**
     * The parameter is named value but sets customFieldId.
     */
    public void setCustomFieldId(String value) {
        this.customFieldId = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
