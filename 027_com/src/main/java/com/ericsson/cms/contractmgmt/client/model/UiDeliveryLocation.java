package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A delivery location (distribution site), by the site's id.
 */
public class UiDeliveryLocation extends UiKeyName implements IsSerializable {

    public UiDeliveryLocation() {
    }

    public UiDeliveryLocation(Long key) {
        super(key);
    }


    /** A site id. */
    public void setKey(Integer key) {
        setKey(key == null ? null : Long.valueOf(key.longValue()));
    }
}
