package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * enum to represent comparison operator used for evaluating simple clauses
 */
public enum RuleCompareOperatorEnum
{
    //EQUAL type
    Equals,
    /**
     * Clause supplies the right-hand value for each operator; IsEmpty and NotEmpty compare against
     * ''.
     */
    NotEquals,
    //Comparable type
    GreaterThan,
    GreaterThanEqualsTo,
    LessThan,
    LessThanEqualsTo,
    //String type
    Contains,
    In,
    StartsWith,
    EndsWith,
    IsEmpty,
    Like,
    NotEmpty;
}
