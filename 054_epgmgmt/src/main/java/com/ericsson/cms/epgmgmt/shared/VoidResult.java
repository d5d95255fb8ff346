/*
 * A Result with no payload, for actions that return nothing.
 */
package com.ericsson.cms.epgmgmt.shared;

public class VoidResult implements Result {
  public VoidResult() {}
}
