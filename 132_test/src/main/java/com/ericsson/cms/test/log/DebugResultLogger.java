/*
 * Prints each test case result as one line on standard output, prefixed with the run id and tester
 * name kept from the setters; both print as "null" until their setters are called.
 */
package com.ericsson.cms.test.log;

import com.ericsson.cms.test.ITestResultLogger;
import com.ericsson.cms.test.TestResult;

public class DebugResultLogger implements ITestResultLogger {
    private String testRunId;
    private String testerName;

    @Override
    public void logTestCaseResult(TestResult result) {
        System.out.print("RunId = " + testRunId +
                ", testerName = " + testerName +
                ", testCaseName = " + result.getTestCaseName() +
                ": " + result.getTestStatus());
        // A non-null error message follows the status directly, with no separator between them.
        if (result.getErrorMsg() != null) {
            System.out.print(result.getErrorMsg());
        }
        System.out.println();

    }

    @Override
    public void setTestRunId(String testRunId) {
        this.testRunId = testRunId;

    }

    @Override
    public void setTesterName(String name) {
        this.testerName = name;

    }

}
