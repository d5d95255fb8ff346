/*
 * Pairs a nullable Long key with a display name and is the base of the lookup types such as
 * currencies, languages and devices.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A key and a name: an entry of a drop-down list.
 */
public class UiKeyName implements IsSerializable {

    private Long key;
    private String name;

    public UiKeyName() {
    }

    public UiKeyName(Long key) {
        this.key = key;
    }

    /**
     * The only constructor that sets both fields at once.
     */
    public UiKeyName(Long key, String name) {
        this.key = key;
        this.name = name;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
