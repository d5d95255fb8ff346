/*
 * Run state: RUNNING until the tester calls setReady, then READY.
 */
package com.ericsson.cms.test;

public enum RunStatus {
  RUNNING, READY;
}
