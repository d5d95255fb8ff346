/*
 * Holds one UiValidationGroup as a Result; the setter returns this so calls can be chained.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;

public class ValidationGroupResult implements Result {
  private UiValidationGroup group;

  /**
   * The no-argument form leaves the group null until setGroup is called.
   */
  public ValidationGroupResult() {
  }
  public ValidationGroupResult(UiValidationGroup group){
    this.group = group;
  }
  public UiValidationGroup getGroup() {
    return group;
  }
  public ValidationGroupResult setGroup(UiValidationGroup group) {
    this.group = group;
    return this;
  }

}
