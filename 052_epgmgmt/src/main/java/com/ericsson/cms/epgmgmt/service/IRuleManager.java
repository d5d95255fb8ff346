package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.Predicate;

import java.util.List;

/**
 * This interface define the rule creation interface. such as create, update and delete rule
 */
public interface IRuleManager<P extends Predicate> {

    /**
     * create validation rule and save rule data to db
     */
    void create(Rule<P> rule);

    /**
     * update validation rule
     * Cannot create two rules with the same name
     */
    void update(Rule<P> rule);


    /**
     * get validation rule by id
     * @return validation rule
     */
    Rule<P> getRule(long ruleId);

    /**
     * delete rule
     */
    void deleteRule(long ruleId);


    /**
     * The result is typed by this manager's predicate type P, so a manager only hands back rules
     * of its own predicate kind.
     */
    Rule<P> getRuleByName(String ruleName);

    /**
     * The rule type is a plain String, so the compiler does not check it.
     */
    public List<Rule<P>> getAllRulesByRuleType(String ruleType);
}
