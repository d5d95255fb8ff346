/*
 * JUnit run listener that sorts each test's outcome into passed, failed or invalid lists by
 * display name and reports every outcome to a ResultNotifier. Because JUnit calls testFailure
 * before testFinished for the same test, testFinished reports success only for names that
 * testFailure has not already recorded. testRunFinished logs a summary for the component.
 */
package com.ericsson.cms.test.junit;

import com.ericsson.cms.test.ResultNotifier;
import com.ericsson.cms.test.TestResult;
import com.ericsson.cms.test.TestStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

public class CmsTestRunListener extends RunListener {
  private static final Logger logger = Logger.getLogger(CmsTestRunListener.class);
  /**
   * The lists are matched by display name, so two tests with the same name share an outcome: once
   * one fails, the other is never reported as passed.
   */
  private List<String> passedTestCases = new ArrayList<String>();
  private List<String> failedTestCases = new ArrayList<String>();
  private List<String> invalidTestCases = new ArrayList<String>();
  private ResultNotifier notifier;
  private String componentName;
  public CmsTestRunListener(final String componentName, final ResultNotifier notifier) {
    this.notifier = notifier;
    this.componentName = componentName;
  }
  
  @Override
  public void testFailure(final Failure failure){
      String errMsg = failure.getMessage();
      // Two cases:
      // Classes without runnable methods - logged and kept as invalid
      // Actual test failures
      if (errMsg != null && errMsg.toLowerCase().contains("no runnable method")) { 
        invalidTestCases.add(failure.getDescription().getDisplayName());
        logger.info("No runnable methods in " + failure.getDescription().getDisplayName());
      } else { 
        failedTestCases.add(failure.getDescription().getDisplayName());
      }
      // Invalid classes and real failures alike are reported as FAILURE, with the stack trace as
      // the message.
      notifier.logTestCaseResult(new TestResult(failure.getDescription().getDisplayName(), TestStatus.FAILURE, failure.getTrace()));
  }
  
  @Override
  public void testFinished(final Description description){
    // testFinished() is also called for failed tests, so only those not already recorded count as passed
    if (!failedTestCases.contains(description.getDisplayName()) && !invalidTestCases.contains(description.getDisplayName())) {
      notifier.logTestCaseResult(new TestResult(description.getDisplayName(), TestStatus.SUCCESS, null));
      passedTestCases.add(description.getDisplayName());
    }
  }
  
  public void testRunFinished(final Result result)
  {
    logger.info("Unit Test for Component:" + componentName);
    // The total counts passed plus failed only, leaving out invalid classes; for example 5 passed,
    // 2 failed and 1 invalid logs a total of 7.
    logger.info("--- Total # of JUnit Test Cases:" + (passedTestCases.size() + failedTestCases.size()));
    logger.info("----# JUnit Test Cases that Failed:" + failedTestCases.size());
  }
}
