/*
 * JAXB binding for one test class's results: the className attribute plus an optional testCases
 * wrapper that holds the case entries.
 */
package com.ericsson.cms.test.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestResultsType", propOrder = {
    "testCases"
})
public class TestResultsType {

    // Left null when there are no cases, so readers must check it before calling getTestCase, as
    // the factory does.
    protected TestCaseResultsListType testCases;
    @XmlAttribute
    protected String className;

    public TestCaseResultsListType getTestCases() {
        return testCases;
    }

    public void setTestCases(TestCaseResultsListType value) {
        this.testCases = value;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

}
