package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Tells whether a predicate value is literal or mapped.
 */
public enum UiPredicateValueTypeEnum implements IsSerializable {
    LITERALVALUE,
    MAPPEDVALUE;
}
