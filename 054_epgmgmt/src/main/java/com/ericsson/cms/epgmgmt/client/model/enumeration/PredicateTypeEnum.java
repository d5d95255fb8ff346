/*
 * Lists the predicate actions: log only, update, insert or delete.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Predicate Type
 */

public enum PredicateTypeEnum implements IsSerializable {
    LOGONLY,
    UPDATE,
    INSERT,
    DELETE;
}
