/*
 * Keeps only UiKeyName's key and name, as a separate serializable type for deal types.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A deal type.
 */
public class UiDealType extends UiKeyName implements IsSerializable {

    public UiDealType() {
    }

    public UiDealType(Long key) {
        super(key);
    }

}
