/*
 * Describes entries to add to a config file, either as an explicit list of steps or as one flat
 * location plus a map of new entries. getSteps gives callers a single view of both forms by
 * turning the flat fields into a one-step list when no steps were set. The indicator string is a
 * comma-separated list of markers that getIndicatorList splits for callers.
 */
package com.ericsson.cms.prepack.configmigration.po;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class maintains is spec like location and newEntries to be added to the
 * existing config
 */
public class AddConfigEntrySpec {

  private List<AddConfigEntryStep> steps;
  private String indicatorToIdentifyGroup;
  private String location;
  private Map<String, String> newEntries;

  public List<AddConfigEntryStep> getSteps() {
    // Explicit steps win; the flat location and newEntries are used only when steps is null. A new
    // list is built on every call and never stored, so changes to it are lost. If both steps and
    // newEntries are null, null is returned.
    if (steps == null && newEntries != null) {
      List<AddConfigEntryStep> singleStep = new ArrayList<AddConfigEntryStep>();
      AddConfigEntryStep step = new AddConfigEntryStep();
      step.setLocation(location);
      step.setNewEntries(newEntries);
      singleStep.add(step);
      return singleStep;
    }
    return steps;
  }

  public List<String> getIndicatorList() {
    // Splits on commas without trimming, so "a, b" yields "a" and " b". Arrays.asList returns a
    // fixed-size list.
    return getIndicatorToIdentifyGroup() == null ? null : Arrays
            .asList(getIndicatorToIdentifyGroup().split(","));
  }

  public void setSteps(List<AddConfigEntryStep> steps) {
    this.steps = steps;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public Map<String, String> getNewEntries() {
    return newEntries;
  }

  public void setNewEntries(Map<String, String> newEntries) {
    this.newEntries = newEntries;
  }

  public String getIndicatorToIdentifyGroup() {
    return indicatorToIdentifyGroup;
  }

  public void setIndicatorToIdentifyGroup(String indicatorToIdentifyGroup) {
    this.indicatorToIdentifyGroup = indicatorToIdentifyGroup;
  }

}
