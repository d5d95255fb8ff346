/*
 * Key-and-name model of a metadata format, sent between client and server through GWT RPC.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A metadata format.
 */
public class UiMetaFormat extends UiKeyName implements IsSerializable {

    public UiMetaFormat() {
    }

    public UiMetaFormat(Long key) {
        super(key);
    }

}
