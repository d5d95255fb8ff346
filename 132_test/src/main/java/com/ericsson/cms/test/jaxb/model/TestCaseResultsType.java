/*
 * JAXB binding for one test case result: name and status are XML attributes, while message is
 * carried as a child element.
 */
package com.ericsson.cms.test.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestCaseResultsType", propOrder = {
    "message"
})
public class TestCaseResultsType {

    // Filled by the factory from the result's error message, so it may be null, for example for a
    // passing case.
    protected String message;
    @XmlAttribute
    protected String name;
    // Status is free text here; the factory writes the enum's string form and reads anything other
    // than SUCCESS as FAILURE.
    @XmlAttribute
    protected String status;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

}
