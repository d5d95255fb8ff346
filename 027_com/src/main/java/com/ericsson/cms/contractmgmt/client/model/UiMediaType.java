/*
 * Key-and-name model of a media type, sent between client and server through GWT RPC.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A media type.
 */
public class UiMediaType extends UiKeyName implements IsSerializable {

    public UiMediaType() {
    }

    public UiMediaType(Long key) {
        super(key);
    }

}
