package com.ericsson.cms.test.junit;

import com.ericsson.cms.test.ResultNotifier;
import com.ericsson.cms.test.util.ClassUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;

/**
 * Class to run JUnit test cases of a particular Java package and/or class list. 
 *
 */
public class JUnitTester {
  /**
   * Runs JUnit classes from an explicit list or from a whole package.
   */
  private static final Logger logger = Logger.getLogger(JUnitTester.class);
  protected List<Class<?>> testClasses = new ArrayList<Class<?>>();
  protected String componentName = "";
  protected String packageName = "";
  protected ResultNotifier notifier;
  
  

  /**
   * Constructor.
   * 
   * @param notifier for notifying test status
   */
  public JUnitTester(ResultNotifier notifier) {
    this.notifier = notifier;
  }
  
  /**
   * Set Component Name used for the test run.
   * @param componentName
   */
  public void setComponentName(final String componentName) {
    this.componentName = componentName;
  }
  
  /**
   * Set name of package that contains JUnit test case java classes.
   * The classes of this package replace any added test case classes
   * when the test is run.
   * 
   * @param packageName
   */
  public void setpackageName(final String packageName) {
    this.packageName = packageName;
  }
  
  /**
   * Add Test Case class to run
   * @param className
   */
  public void addTestCase(Class<?> className) {
    testClasses.add(className);
  }
  
  /**
   * Executing the test
   */
  public void test() {
    // A non-empty package name replaces any classes added through addTestCase.
    if (!packageName.isEmpty()) {
      try {
        testClasses = ClassUtil.getClasses(packageName);
      } catch (Exception e) {
        logger.error("Error getting classes from package name " + packageName, e);
      }
    }
    // An empty list logs the package name, which may be empty.
    if (testClasses.isEmpty()) {
      logger.info("No junit test classes found with package name " + packageName);
    } else {
      JUnitCore core = new JUnitCore();
      core.addListener(new CmsTestRunListener(componentName, notifier));
      // The component name becomes the name of the combined request.
      Request r = Request.classes(testClasses.toArray(new Class<?>[0]));
      core.run(r);
    }
  }

}
