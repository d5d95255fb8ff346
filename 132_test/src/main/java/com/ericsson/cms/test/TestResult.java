/*
 * Holds one test case's outcome in three mutable fields, with no checks on them. A run's results
 * are read back as a list of these: cases are matched by name, and any status other than SUCCESS
 * counts as failed.
 */
package com.ericsson.cms.test;

/** The outcome of one test case: its name, success or failure, and the failure's message or trace. */
public class TestResult {

    private String testCaseName;
    private TestStatus testStatus;
    private String errorMsg;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public TestResult() {
    }

    public TestResult(String testCaseName, TestStatus testStatus, String errorMsg) {
        this.testCaseName = testCaseName;
        this.testStatus = testStatus;
        this.errorMsg = errorMsg;
    }

    public String getTestCaseName() {
        return testCaseName;
    }

    public void setTestCaseName(String testCaseName) {
        this.testCaseName = testCaseName;
    }

    public TestStatus getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(TestStatus testStatus) {
        this.testStatus = testStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
