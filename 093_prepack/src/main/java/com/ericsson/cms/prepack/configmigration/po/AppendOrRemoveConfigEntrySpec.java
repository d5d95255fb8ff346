/*
 * Describes changes that append to or remove from the values of existing config entries. The spec
 * is either an explicit list of steps or one flat set of key, value, location, action and
 * predicate. getSteps presents both forms to callers as a list. The flat form becomes a single
 * step only when both entrykey and processValue are set. Location, action and predicate are copied
 * as they are, even when null. getIndicatorList splits the comma-separated group indicator the
 * same way as in AddConfigEntrySpec.
 */
package com.ericsson.cms.prepack.configmigration.po;

import com.ericsson.cms.prepack.configmigration.configtransformer.handler.IEntryPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class maintains the spec like location, entry key, process value and
 * action used to change entries of the existing config
 */
public class AppendOrRemoveConfigEntrySpec {

  private String entrykey;
  private String processValue;
  private List<AppendOrRemoveConfigEntryStep> steps;
  private String indicatorToIdentifyGroup;
  private String location;
  private String action;
  private IEntryPredicate entryPredicate;

  public List<AppendOrRemoveConfigEntryStep> getSteps() {
    // A flat spec missing either entrykey or processValue, with no steps, makes this return null.
    // When steps is set, every flat field is ignored. The one-step list is rebuilt on each call
    // and never stored.
    if (steps == null && entrykey != null && processValue != null) {
      List<AppendOrRemoveConfigEntryStep> singleStep = new ArrayList<AppendOrRemoveConfigEntryStep>();
      AppendOrRemoveConfigEntryStep step = new AppendOrRemoveConfigEntryStep();
      step.setLocation(location);
      step.setEntryKey(entrykey);
      step.setProcessValue(processValue);
      step.setAction(action);
      step.setEntryPredicate(entryPredicate);
      singleStep.add(step);
      return singleStep;
    }
    return steps;
  }

  public List<String> getIndicatorList() {
    // No trimming is done after splitting, and the result is a fixed-size list.
    return getIndicatorToIdentifyGroup() == null ? null : Arrays
            .asList(getIndicatorToIdentifyGroup().split(","));
  }

  public void setSteps(List<AppendOrRemoveConfigEntryStep> steps) {
    this.steps = steps;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getEntrykey() {
    return entrykey;
  }

  public void setEntrykey(String entrykey) {
    this.entrykey = entrykey;
  }

  public String getProcessValue() {
    return processValue;
  }

  public void setProcessValue(String processValue) {
    this.processValue = processValue;
  }

  public String getIndicatorToIdentifyGroup() {
    return indicatorToIdentifyGroup;
  }

  public void setIndicatorToIdentifyGroup(String indicatorToIdentifyGroup) {
    this.indicatorToIdentifyGroup = indicatorToIdentifyGroup;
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

}
