/*
 * Lists the graphic support modes and finds one by its exact, case-sensitive constant name,
 * returning null when nothing matches instead of throwing as valueOf does.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum GraphicSupportEnum implements IsSerializable {
    SUPPORT,
    NOT_SUPPORT,
    ENFORCE;
    
    public static GraphicSupportEnum from(String name) {
        for (GraphicSupportEnum value: GraphicSupportEnum.values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }    
}
