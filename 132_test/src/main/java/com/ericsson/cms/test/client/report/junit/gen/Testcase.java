/*
 * Mirrors one testcase element. The name and classname fields become its attributes, and each
 * Error in the list becomes a nested error element. With field access, JAXB reads the fields
 * directly rather than going through the getters.
 */
package com.ericsson.cms.test.client.report.junit.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/** Jaxb representation of the testcase element in the JUNIT XML format; a failed case holds error elements. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "error" })
public class Testcase {

    protected List<Error> error;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String classname;

    // Created on first call and returned live, so it is never null; failures are recorded by
    // adding to it, as there is no setter.
    public List<Error> getError() {
        if (error == null) {
            error = new ArrayList<Error>();
        }
        return error;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
