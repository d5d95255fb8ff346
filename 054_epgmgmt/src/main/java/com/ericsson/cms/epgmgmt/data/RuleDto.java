/*
 * Rule record bound to XML under the root name "rule". Its setters return this so calls can be
 * chained, and update predicates can be built up one at a time through addUpdatePredicate.
 */
package com.ericsson.cms.epgmgmt.data;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rule")
public class RuleDto {
  private long id;
  private String name;
  private Clauses clauses;
  private LogPredicateDto logPredicate;
  private List<UpdatePredicateDto> updatePredicates;
  private int ordering;

  @XmlElement
  public long getId() {
    return id;
  }

  public RuleDto setId(long id) {
    this.id = id;
    return this;
  }

  @XmlElement
  public String getName() {
    return name;
  }

  public RuleDto setName(String name) {
    this.name = name;
    return this;
  }

  @XmlElement
  public Clauses getClauses() {
    return clauses;
  }

  public RuleDto setClauses(Clauses clauses) {
    this.clauses = clauses;
    return this;
  }

  @XmlElement
  public LogPredicateDto getLogPredicate() {
    return logPredicate;
  }

  public RuleDto setLogPredicate(LogPredicateDto logPredicate) {
    this.logPredicate = logPredicate;
    return this;
  }

  @XmlElement
  public List<UpdatePredicateDto> getUpdatePredicates() {
    return updatePredicates;
  }

  public RuleDto setUpdatePredicates(List<UpdatePredicateDto> updatePredicates) {
    this.updatePredicates = updatePredicates;
    return this;
  }

  /**
   * Creates the list the first time it is needed, so building a rule one predicate at a time needs
   * no setter call first.
   */
  public RuleDto addUpdatePredicate(UpdatePredicateDto updatePredicate) {
    if (updatePredicates == null) {
      updatePredicates = Lists.newArrayList();
    }
    updatePredicates.add(updatePredicate);
    return this;
  }

  @XmlElement
  public int getOrdering() {
    return ordering;
  }

  public RuleDto setOrdering(int ordering) {
    this.ordering = ordering;
    return this;
  }

  /**
   * Gives each update predicate's id as an interned string, in list order. Despite the name, the
   * result is a list, so duplicate ids stay: ids 3, 3, 7 give ["3", "3", "7"].
   */
  public List<String> getPredicatesIdSet() {
    List<String> idSet = Lists.newArrayList();
    for (UpdatePredicateDto predicate : updatePredicates) {
      idSet.add(("" + predicate.getId()).intern());
    }
    return idSet;
  }
}
