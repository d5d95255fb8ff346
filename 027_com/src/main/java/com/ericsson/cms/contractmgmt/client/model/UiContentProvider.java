/*
 * Names a content provider by a text provider id and a display name, with no numeric key.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A content provider (partner), by its provider id.
 */
public class UiContentProvider implements IsSerializable {

    private String providerId;
    private String name;

    public UiContentProvider() {
    }

    /**
     * Sets only the id; the name stays null until setName is called.
     */
    public UiContentProvider(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
