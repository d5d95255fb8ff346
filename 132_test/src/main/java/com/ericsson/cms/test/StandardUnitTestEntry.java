package com.ericsson.cms.test;

import com.ericsson.cms.test.junit.JUnitTester;

/**
 * Runs JUnit tests for a package and component, then marks the notifier ready.
 */
public class StandardUnitTestEntry implements ITester{
  
  String componentName;
  String packageName;
  boolean dbBackupRequired = false;
  
  public StandardUnitTestEntry(String componentName, String packageName, 
      boolean dbBackupRequired) {
    this.componentName = componentName;
    this.packageName = packageName;
    this.dbBackupRequired = dbBackupRequired;
  }
  
	@Override
	public void run(ResultNotifier notifier) {
	  JUnitTester myTester = new JUnitTester(notifier);
	  myTester.setComponentName(componentName);
	  myTester.setpackageName(packageName);
	  myTester.test();
	  // set back up required if the test case requires to do the backup
	  notifier.setDbBackupRequired(dbBackupRequired);
    // only when we finish do we set it back to ready
    notifier.setReady();
	}
}
