/*
 * Snapshot of a run's status, run id, test class and backup flag, filled by
 * TestManager.getDetailedStatus from the current notifier; with no run yet only the status is set,
 * to READY.
 */
package com.ericsson.cms.test;

public class DetailedRunStatus {
  private String testClassName;
  private String testRunId;
  private RunStatus status;
  private boolean dbBackupRequired = false;
  
  public String getTestClassName() {
    return testClassName;
  }
  
  public void setTestClassName(String testClassName) {
    this.testClassName = testClassName;
  }
  
  public String getTestRunId() {
    return testRunId;
  }
  
  public void setTestRunId(String testRunId) {
    this.testRunId = testRunId;
  }

  public RunStatus getStatus() {
    return status;
  }
  
  public void setStatus(RunStatus status) {
    this.status = status;
  }
  
  public boolean isDbBackupRequired() {
    return dbBackupRequired;
  }

  public void setDbBackupRequired(boolean dbBackupRequired) {
    this.dbBackupRequired = dbBackupRequired;
  }
}
