/*
 * Names the two plug-in kinds; toString gives display text, so RECEIVER shows as "Publisher".
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

/**
 * Plugin Type
 */

public enum PluginType {
    PROVIDER("Provider"), RECEIVER("Publisher");

    public String toString() {
        return this.text;
    }

    private String text;

    private PluginType(String text) {
        this.text = text;
    }
}
