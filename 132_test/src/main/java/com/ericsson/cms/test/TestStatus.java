/*
 * Test outcome with a display string from toString; valueOf(int) turns a stored ordinal back into
 * a status, giving null for anything but 0 or 1.
 */
package com.ericsson.cms.test;

public enum TestStatus {
  SUCCESS("Success"), FAILURE("Failure");
  
  private String stringValue;
  
  TestStatus(String stringValue) {
    this.stringValue = stringValue;
  }
  
  public static TestStatus valueOf(int ordinal) {
    switch(ordinal) {
    case 0: return SUCCESS;
    case 1: return FAILURE;
    default: return null;
    }
  }
  
  public String toString() {
    return stringValue;
  }
}
