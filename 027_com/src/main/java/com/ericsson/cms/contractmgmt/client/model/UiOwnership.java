/*
 * Key-and-name model of an ownership, sent between client and server through GWT RPC.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An ownership.
 */
public class UiOwnership extends UiKeyName implements IsSerializable {

    public UiOwnership() {
    }

    public UiOwnership(Long key) {
        super(key);
    }

}
