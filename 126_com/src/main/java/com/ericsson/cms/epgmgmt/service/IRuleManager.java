/*
 * Local EJB contract for rules, generic in the predicate type P. Create, update, read and delete
 * use Rule<P>, and rules can also be listed by their type string.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.Predicate;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IRuleManager<P extends Predicate> {

	public void create(Rule<P> rule);

	public void update(Rule<P> rule);

	public Rule<P> getRule(long id);

	public void deleteRule(long id);

	public Rule<P> getRuleByName(String name);

	public List<Rule<P>> getAllRulesByRuleType(String entityType);
}
