/*
 * Checked exception thrown by TestManager.startTest when a test cannot be configured, found or
 * instantiated.
 */
package com.ericsson.cms.test;

public class TestManagerException extends Exception {


  private static final long serialVersionUID = -4907285511347480164L;

  public TestManagerException(String message, Throwable cause) {
    super(message, cause);
  }

  public TestManagerException(String message) {
    super(message);
  }

  public TestManagerException(Throwable cause) {
    super(cause);
  }

}
