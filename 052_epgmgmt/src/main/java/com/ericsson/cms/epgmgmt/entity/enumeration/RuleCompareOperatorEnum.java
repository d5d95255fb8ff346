/*
 * Comparison operators a rule condition can use, including text and weekend tests.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum RuleCompareOperatorEnum {
    Equals, NotEquals, GreaterThan, GreaterThanEqualsTo, LessThan, LessThanEqualsTo, Contains, In, StartsWith, EndsWith, IsEmpty, Like,
    NotEmpty, IsWeekend,
    IsNotWeekend
}
