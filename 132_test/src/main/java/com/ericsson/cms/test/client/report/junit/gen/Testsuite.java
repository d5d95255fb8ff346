/*
 * Mirrors one testsuite element. The name field becomes its attribute, and each Testcase in the
 * list becomes a nested testcase element, written in list order.
 */
package com.ericsson.cms.test.client.report.junit.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/** Jaxb representation of the testsuite element in the JUNIT XML format: a named list of testcases. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "testcase" })
public class Testsuite {

    protected List<Testcase> testcase;
    @XmlAttribute
    protected String name;

    // Created on first call and returned live; a report adds its cases here, as there is no
    // setter.
    public List<Testcase> getTestcase() {
        if (testcase == null) {
            testcase = new ArrayList<Testcase>();
        }
        return testcase;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
