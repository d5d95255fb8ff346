package com.ericsson.cms.test.jaxb.model;

import javax.xml.bind.annotation.XmlAttribute;

/** One Parameter element of a WOTest: the name and value of a work-order parameter, as attributes. */
public class ParameterType {
    String name;
    String value;

    public ParameterType() {
    }

    @XmlAttribute
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @XmlAttribute
    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
