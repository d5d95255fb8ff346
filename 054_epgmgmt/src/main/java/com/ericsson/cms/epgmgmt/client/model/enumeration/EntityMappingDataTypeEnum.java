/*
 * GWT-serializable set of entity mapping data types, each constant carrying a display label that
 * toString returns.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum EntityMappingDataTypeEnum implements IsSerializable {
    String("String"), Int("Int"), DateTime("DateTime"), Boolean("Boolean");

    private String text;

    EntityMappingDataTypeEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
