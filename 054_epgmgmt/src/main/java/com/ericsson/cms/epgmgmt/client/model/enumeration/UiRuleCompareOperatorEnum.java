package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Comparison operators a UI rule can apply, covering equality, ordering, text matching, emptiness
 * and weekend checks.
 */
public enum UiRuleCompareOperatorEnum implements IsSerializable {
    Equals,
    NotEquals,
    GreaterThan,
    GreaterThanEqualsTo,
    LessThan,
    LessThanEqualsTo,
    Contains,
    In,
    StartsWith,
    EndsWith,
    IsEmpty,
    Like,
    NotEmpty,
    IsWeekend,
    IsNotWeekend;
}
