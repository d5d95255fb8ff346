package com.ericsson.cms.test;

/**
 * Logger that goes into database
 *
 */
public interface ITestResultLogger {

	/**
	 * Records one test case result for the current run id and tester name.
	 */
	public void logTestCaseResult(TestResult result);
	
	public void setTestRunId(String testRunId);
	
	public void setTesterName(String testerName);
	
}
