package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.Predicate;

import java.util.List;

/**
 * Builder class to return rule configuration in a sql string form
 */
public abstract class RuleSQLBuilder {

    /**
     * The rule the SQL is generated from; fixed at construction.
     */
    private final Rule<? extends Predicate> rule;

    /**
     * Simple constructor
     * 
     * @param rule
     */
    public RuleSQLBuilder(final Rule<? extends Predicate> rule) {
        this.rule = rule;
    }

    /**
     * @return the rule
     */
    public Rule<?> getRule() {
        return rule;
    }

    /**
     * Generate sql list of string for the provided rule and source type
     * 
     * @param sourceType
     * @return list of string sql queries
     */
    protected abstract List<String> build(final PartnerTypeEnum sourceType);
}
