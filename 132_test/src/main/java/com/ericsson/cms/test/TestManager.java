package com.ericsson.cms.test;

import com.ericsson.cms.test.util.StringUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is for testers so that they can invoke a single method that will
 * initiate the test asynchronously. Then they have to poll periodically to get the result
 */
public class TestManager {

  /**
   * Single shared instance; all public methods synchronize on it so only one notifier is current.
   */
  private static TestManager instance = new TestManager();

  protected static Logger logger = Logger.getLogger(TestManager.class);

  private ResultNotifier notifier;

  private TestManager() {

  }

  public static TestManager getInstance() {
    return instance;
  }

  /**
   * Start a test with the given parameters. The test is started asynchronously.
   * @param className name of the test, it has to implement ITester interface
   * @param parms test case parameters
   * @throws TestManagerException could not start the test
   */
  public synchronized void startTest(String className, Map<String, String> parms) throws TestManagerException {
    // parms must not be null; it is read before any check.
    logger.info("Starting test with " + className + "  Parameters:" + parms.toString());
    try {
      // retrieve the testRunId and store
      String testRunId = parms.get("testRunId");

      Object testerObj;
      // Matching is by simple-name suffix, so any class name ending in these names takes the
      // built-in path.
      if (className.trim().endsWith(StandardUnitTestEntry.class.getSimpleName())) {
        String packageName = parms.get("packageName");
        String componentName = parms.get("componentName");
        String dbBackup = parms.get("dbBackupRequired");
        // package name is mandatory
        if (packageName == null || packageName.isEmpty()) {
          throw new TestManagerException("packageName must be specified for " + StandardUnitTestEntry.class.getSimpleName());
        }
        boolean dbBackupRequired = false;
        // Only the text "true" in any case, with surrounding spaces, enables backup; anything else
        // means false.
        if(dbBackup != null && !dbBackup.isEmpty() &&
            dbBackup.trim().toLowerCase().equals("true")) {
          dbBackupRequired = true;
        }
        testerObj = new StandardUnitTestEntry(componentName, packageName, dbBackupRequired);
      } else if (className.trim().endsWith(StandardWOTestEntry.class.getSimpleName())) {
      	// retrieve templateName
    		String templateName = parms.get("templateName");
    		if (templateName == null || templateName.isEmpty()) {
    			throw new TestManagerException("templateName must be specified for " + StandardWOTestEntry.class.getSimpleName());
    		}
    
    		// retrieve timeout
    		String timeOut = parms.get("timeoutSeconds");
    		if (timeOut == null || timeOut.isEmpty()) {
    			throw new TestManagerException("timeoutSeconds must be specified for " + StandardWOTestEntry.class.getSimpleName());
    		}
    		// A non-numeric value is reported as TestManagerException.
    		Long timeoutSeconds;
    		try {
    			timeoutSeconds = Long.parseLong(timeOut.trim());
    		} catch (NumberFormatException ex) {
    			throw new TestManagerException("timeoutSeconds must be numeric for " + StandardWOTestEntry.class.getSimpleName(), ex);
    		}
    
    		// remove those parameter that are not applicable
    		parms.remove("testRunId");
    		parms.remove("templateName");
    		parms.remove("timeoutSeconds");
    
    		// create instance
    		testerObj = new StandardWOTestEntry(templateName, parms, timeoutSeconds);
      } else {
        Class<?> testerClass = Thread.currentThread().getContextClassLoader().loadClass(className);
        // Needs a public no-argument constructor; loaded through the thread context class loader.
        testerObj = testerClass.newInstance();
      }

      if (!(testerObj instanceof ITester)){
    		throw new TestManagerException("Class " + className + " must implement ITester interface");
    	}
      // A new start replaces the current notifier even if the previous run is still RUNNING.
      startTester((ITester) testerObj, className, testRunId);
    } catch (ClassNotFoundException ex) {
      throw new TestManagerException("Could not find class " + className, ex);
    } catch (InstantiationException ex) {
      throw new TestManagerException("Could not create an instance of " + className, ex);
    } catch (IllegalAccessException ex) {
      throw new TestManagerException("Could not create an instance of " + className, ex);
    }
  }

  /**
   * Returns RUNNING or READY
   */
  public synchronized RunStatus getStatus() {
    // No run yet counts as READY, so callers can start a test immediately.
    return notifier == null ? RunStatus.READY : notifier.getStatus();
  }
  
  public synchronized DetailedRunStatus getDetailedStatus() {
    DetailedRunStatus status = new DetailedRunStatus();
    if(notifier == null) {
      status.setStatus(RunStatus.READY);
    } else {
      status.setStatus(notifier.getStatus());
      status.setDbBackupRequired(notifier.isDbBackupRequired());
      status.setTestRunId(notifier.getTestRunId());
      status.setTestClassName(notifier.getTestClassName());
    }
    return status;
  }

  /**
   * Test results of last run, never null
   */
  public synchronized TestResults getTestResults() {
    // Returns an empty result set rather than null before any run.
    return notifier == null ? new TestResults(null) : notifier.getTestResults();
  }

  private void startTester(final ITester tester, final String className, final String testRunId) {
    // create a new result notifier
    final ResultNotifier runNotifier = new ResultNotifier(className, testRunId);
    notifier = runNotifier;
    
    // create the thread
    Thread thread = new Thread() {

      public void run() {
        try {
          // The thread uses its own notifier, so a later startTest does not receive this run's
          // results.
          tester.run(runNotifier);
        } catch (Throwable t) {
          // Any throwable becomes a single FAILURE result named after the class, with its stack
          // trace as the message.
          TestResult result = new TestResult(className, TestStatus.FAILURE, StringUtil.getStackTrace(t));
          runNotifier.logTestCaseResult(result);
          // same as tester.run()
          runNotifier.setReady();
        }
      }
    };
    thread.start();
  }


}
