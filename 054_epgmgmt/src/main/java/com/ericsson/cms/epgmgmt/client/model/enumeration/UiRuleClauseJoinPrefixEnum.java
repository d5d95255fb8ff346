package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Connective placed before a rule clause: none, And or Or.
 */
public enum UiRuleClauseJoinPrefixEnum implements IsSerializable {
    Null,
    And,
    Or;
}
