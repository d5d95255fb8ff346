/*
 * One change to an entry's value: which entry, the value to process, the action, an optional
 * predicate, a location and groups to exclude. Location uses the same rules as AddConfigEntryStep:
 * "HEAD" is the start, and null, blank or "TAIL" is the end. Unlike that class, it has no check
 * for a named entry. toString shows key, value, location and action only.
 */
package com.ericsson.cms.prepack.configmigration.po;

import com.ericsson.cms.prepack.configmigration.configtransformer.handler.IEntryPredicate;

import java.util.ArrayList;
import java.util.List;

public class AppendOrRemoveConfigEntryStep {

  private String location;
  private String entryKey;
  private String processValue;
  private String action;
  private IEntryPredicate entryPredicate;

  /**
   * Starts as an empty mutable list, so callers can add to it without a null check unless the
   * setter replaces it.
   */
  private List<String> exludeGroups = new ArrayList<String>();

  public boolean beforeHead() {
    // Exact, case-sensitive comparison.
    return getLocation() != null && getLocation().equals("HEAD");
  }

  public boolean afterTail() {
    return getLocation() == null || getLocation().trim().isEmpty()
            || getLocation().equals("TAIL");
  }

  public String getEntryKey() {
    return entryKey;
  }

  public void setEntryKey(String entryKey) {
    this.entryKey = entryKey;
  }

  public String getProcessValue() {
    return processValue;
  }

  public void setProcessValue(String newValue) {
    this.processValue = newValue;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public List<String> getExludeGroups() {
    return exludeGroups;
  }

  public void setExludeGroups(List<String> exludeGroups) {
    this.exludeGroups = exludeGroups;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public IEntryPredicate getEntryPredicate() {
    return entryPredicate;
  }

  public void setEntryPredicate(IEntryPredicate entryPredicate) {
    this.entryPredicate = entryPredicate;
  }

  @Override
  public String toString() {
    return "[ entryKey: " + getEntryKey() + " processValue: "
            + getProcessValue() + " location: " + getLocation() + " action: "
            + getAction() + "]";
  }

}
