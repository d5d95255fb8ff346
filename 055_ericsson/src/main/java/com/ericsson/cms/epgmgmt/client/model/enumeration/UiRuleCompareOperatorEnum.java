/*
 * Lists thirteen comparison operators for UI rules, as plain constants carrying no data.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum UiRuleCompareOperatorEnum {

	Equals, NotEquals, GreaterThan, GreaterThanEqualsTo, LessThan, LessThanEqualsTo, Contains, In, StartsWith, EndsWith, IsEmpty, Like, NotEmpty;
}
