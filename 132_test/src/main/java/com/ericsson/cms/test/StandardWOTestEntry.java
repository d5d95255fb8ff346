/*
 * Runs one work-order template test through WOTester, turns its outcome into a single TestResult
 * on the notifier, then marks the notifier READY. Success, failure and timeout codes each add one
 * result; a timeout is reported as FAILURE with the limit added to the message.
 */
package com.ericsson.cms.test;

import com.ericsson.cms.test.wo.WOTestResult;
import com.ericsson.cms.test.wo.WOTester;

import java.util.Map;

public class StandardWOTestEntry implements ITester {

	String templateName;
	Map<String, String> parameters;
	long timeoutSeconds;
	boolean dbBackupRequired = false;
	
	public StandardWOTestEntry(String templateName, Map<String, String> parameters, long timeoutSeconds) {
		this.templateName = templateName;
		this.parameters = parameters;
		this.timeoutSeconds = timeoutSeconds;
	}
	
	@Override
	public void run(ResultNotifier notifier) {
	  WOTestResult result = WOTester.test(templateName, parameters, timeoutSeconds);
	  // These two keys are dropped so the description lists only template parameters; the map is
	  // the one TestManager passed in, so the removal also changes it.
	  parameters.remove("command");
	  parameters.remove("className");
	  
	  String testCaseDescription = "templateName:" + templateName + "  Parameters:" + parameters.toString();
	  
	  // tell notifier
	  if (result.getCode() == WOTestResult.Code.SUCCESS) {
	    notifier.logTestCaseResult(new TestResult(testCaseDescription, TestStatus.SUCCESS, null));
	  } else if (result.getCode() == WOTestResult.Code.FAILURE) {
	    notifier.logTestCaseResult(new TestResult(testCaseDescription, TestStatus.FAILURE, result.getMessage()));
	  } else if (result.getCode() == WOTestResult.Code.TIMEOUT) {
	    // With a 30-second limit the message reads "Exceeded timeout 30 seconds , " followed by
	    // the tester's message.
	    notifier.logTestCaseResult(new TestResult(testCaseDescription, TestStatus.FAILURE, "Exceeded timeout " + timeoutSeconds + " seconds" + " , " + result.getMessage()));
	  }
	  
    // set back up required if the test case requires to do the backup
    notifier.setDbBackupRequired(dbBackupRequired);
	  
	  // only when we finish do we set it back to ready
	  notifier.setReady();
	}
}
