/*
 * Kinds of operand a UI condition uses: a value, a mapped field or a partial value.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiConditionValueTypeEnum implements IsSerializable {
    value,
    mappedField,
    partialValue;
}
