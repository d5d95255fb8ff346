package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * enum to represent how a clause is joined to the previous clause
 * of a rule when building the complete where clause.
 * @see com.ericsson.cms.epgmgmt.entity.rule.Clause
 */
public enum RuleClauseJoinPrefixEnum
{
    /**
     * Clause adds no join text for Null, the same as for the first clause of a rule.
     */
    Null,
    And,
    Or;
}
