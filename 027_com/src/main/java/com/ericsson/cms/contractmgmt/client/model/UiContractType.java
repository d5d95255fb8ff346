/*
 * Reuses UiKeyName's key and name unchanged, as a separate serializable type for contract types.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A contract type.
 */
public class UiContractType extends UiKeyName implements IsSerializable {

    public UiContractType() {
    }

    public UiContractType(Long key) {
        super(key);
    }

}
