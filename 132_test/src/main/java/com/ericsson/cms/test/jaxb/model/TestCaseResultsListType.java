/*
 * JAXB binding for the list of per-test-case results, where each entry maps to a testCase child
 * element.
 */
package com.ericsson.cms.test.jaxb.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestCaseResultsListType", propOrder = {
    "testCase"
})
public class TestCaseResultsListType {

    @XmlElement(required = true)
    protected List<TestCaseResultsType> testCase;

    // Creates the list on first access and returns the live list, so callers add entries through
    // it rather than through a setter, as the factory does.
    public List<TestCaseResultsType> getTestCase() {
        if (testCase == null) {
            testCase = new ArrayList<TestCaseResultsType>();
        }
        return this.testCase;
    }

}
