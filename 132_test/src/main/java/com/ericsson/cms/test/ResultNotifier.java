/*
 * Collects the results of one test run while its thread executes, starting in RUNNING and switched
 * to READY by setReady once the tester finishes. TestManager reads status, results and the backup
 * flag from another thread, but only status access is synchronized.
 */
package com.ericsson.cms.test;

public class ResultNotifier {
  private String testClassName;
  private String testRunId;
  private RunStatus status;
  private TestResults testResults;
  private boolean dbBackupRequired = false;
  
  
  public ResultNotifier(String testClassName, String testRunId) {
    this.testClassName = testClassName;
    this.testRunId = testRunId;
    status = RunStatus.RUNNING;
    testResults = new TestResults(testClassName);
  }
  
  public void logTestCaseResult(TestResult result) {
    // Appends to the shared list, which callers of getTestResults see directly.
    testResults.getResults().add(result);
  }
  
  public TestResults getTestResults() {
    return testResults;
  }  
  
  public String getTestClassName() {
    return testClassName;
  }
  
  public String getTestRunId() {
    return testRunId;
  }
  
  public synchronized void setReady() {
    status = RunStatus.READY;
  }
  
  public synchronized RunStatus getStatus() {
    return status;
  }

  public void setDbBackupRequired(boolean dbBackupRequired) {
    this.dbBackupRequired = dbBackupRequired;    
  }
  
  public boolean isDbBackupRequired() {
    return dbBackupRequired;
  }
}
