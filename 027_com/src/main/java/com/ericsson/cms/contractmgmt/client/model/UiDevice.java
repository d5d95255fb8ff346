/*
 * A UiKeyName entry that also refers to its UiPlatform, which stays null until setPlatform is
 * called.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A device of a platform.
 */
public class UiDevice extends UiKeyName implements IsSerializable {

    private UiPlatform platform;

    public UiDevice() {
    }

    public UiDevice(Long key) {
        super(key);
    }

    public UiPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(UiPlatform platform) {
        this.platform = platform;
    }
}
