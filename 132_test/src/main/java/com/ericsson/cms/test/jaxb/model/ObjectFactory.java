/*
 * JAXB registry that supplies empty instances of the test-result model types and wraps a
 * TestResultsType as the root element testResults in no namespace.
 */
package com.ericsson.cms.test.jaxb.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _TestResults_QNAME = new QName("", "testResults");

    public ObjectFactory() {
    }

    public TestCaseResultsType createTestCaseResultsType() {
        return new TestCaseResultsType();
    }
    
    public TestResultsType createTestResultsType() {
        return new TestResultsType();
    }

    public TestCaseResultsListType createTestCaseResultsListType() {
        return new TestCaseResultsListType();
    }

    @XmlElementDecl(namespace = "", name = "testResults")
    public JAXBElement<TestResultsType> createTestResults(TestResultsType value) {
        // The null scope declares the element as global, and this wrapper is what lets the
        // marshaller write TestResultsType as a root element, because that class carries no root
        // annotation.
        return new JAXBElement<TestResultsType>(_TestResults_QNAME, TestResultsType.class, null, value);
    }

}
