/*
 * Holds one named configuration list as a root XML element. JAXB reads and writes the fields
 * directly: the name goes out as an attribute and each string in the list as a repeated Value
 * element, in list order.
 */
package com.ericsson.contractManagerRest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The values of one configuration list (GET enumeration/{name}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enumerationValues", namespace = "http://contracts.example/contractmanager")
@XmlRootElement(name = "EnumerationValues", namespace = "http://contracts.example/contractmanager")
public class EnumerationValues {

    @XmlAttribute(name = "name")
    protected String name;
    /**
     * Null until getValue is first called or JAXB fills it on reading; a null or empty list writes
     * no Value elements.
     */
    @XmlElement(name = "Value", namespace = "http://contracts.example/contractmanager")
    protected List<String> value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /** The live list (made on first use). */
    public List<String> getValue() {
        // There is no setter for the list, so callers fill it through the object returned here,
        // which stays attached for later calls.
        if (value == null) {
            value = new ArrayList<String>();
        }
        return value;
    }
}
