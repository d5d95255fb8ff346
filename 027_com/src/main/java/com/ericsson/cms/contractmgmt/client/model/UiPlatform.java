/*
 * Key-and-name model of a platform, sent through GWT RPC, whose natural order is its name so that
 * platform lists can be sorted alphabetically.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A platform.
 */
public class UiPlatform extends UiKeyName implements IsSerializable, Comparable<UiPlatform> {

    public UiPlatform() {
    }

    public UiPlatform(Long key) {
        super(key);
    }


    /** Platforms sort by name (no name first). */
    @Override
    public int compareTo(UiPlatform other) {
        // A null name counts as the empty string: comparing a nameless platform with one named "A"
        // compares "" with "A", a negative result. The comparison is case-sensitive String order.
        String a = getName() == null ? "" : getName();
        String b = other.getName() == null ? "" : other.getName();
        return a.compareTo(b);
    }
}
