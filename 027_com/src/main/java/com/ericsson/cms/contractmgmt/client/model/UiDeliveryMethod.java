/*
 * Adds nothing to UiKeyName's key and name; a distinct serializable type for delivery methods.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A delivery method.
 */
public class UiDeliveryMethod extends UiKeyName implements IsSerializable {

    public UiDeliveryMethod() {
    }

    public UiDeliveryMethod(Long key) {
        super(key);
    }

}
