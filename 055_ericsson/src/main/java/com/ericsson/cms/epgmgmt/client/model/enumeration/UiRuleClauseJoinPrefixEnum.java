/*
 * Lists the prefixes that join rule clauses: Null, And and Or.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum UiRuleClauseJoinPrefixEnum {

	Null, And, Or;
}
