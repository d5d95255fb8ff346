/*
 * Wraps a list of rule ids so it can be bound to XML.
 */
package com.ericsson.cms.epgmgmt.data;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class Rules {
  private List<Long> rule;

  @XmlElement
  public List<Long> getRule() {
    return rule;
  }

  public void setRule(List<Long> rules) {
    this.rule = rules;
  }

}
