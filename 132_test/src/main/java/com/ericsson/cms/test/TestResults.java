/*
 * Holds a class name and a list of TestResult entries; getResults returns the live list, so
 * additions made through it are kept.
 */
package com.ericsson.cms.test;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of running a bunch of tests
 *
 */
public class TestResults {
  private String className;
  private List<TestResult> resultList;

  public TestResults(String className) {
    resultList = new ArrayList<TestResult>();
    this.className = className;
  }

  public String getClassName() {
    return className;
  }

  public List<TestResult> getResults() {
    return resultList;
  }

}
