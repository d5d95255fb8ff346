/*
 * One addition to a config file: a map of new entries plus a location that decides where they go.
 * The predicates classify the location. "HEAD" means before the first entry, null, blank or "TAIL"
 * means after the last entry, and any other value names an existing entry to insert before.
 */
package com.ericsson.cms.prepack.configmigration.po;

import java.util.Map;

public class AddConfigEntryStep {

  private String location;
  private Map<String, String> newEntries;
  /**
   * False by default.
   */
  private boolean groupWise = false;

  public boolean beforeHead() {
    // The match is exact and case-sensitive, so "head" is treated as an entry name.
    return getLocation() != null && getLocation().equals("HEAD");
  }

  public boolean afterTail() {
    return getLocation() == null || getLocation().trim().isEmpty()
            || getLocation().equals("TAIL");
  }

  public boolean beforeEntry() {
    return getLocation() != null && !getLocation().equals("HEAD")
            && !getLocation().equals("TAIL");
  }

  public Map<String, String> getNewEntries() {
    return newEntries;
  }

  public void setNewEntries(Map<String, String> newEntries) {
    this.newEntries = newEntries;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public boolean isGroupWise() {
    return groupWise;
  }

  public void setGroupWise(boolean groupWise) {
    this.groupWise = groupWise;
  }

}
