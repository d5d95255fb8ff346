/*
 * Parameter kinds for filter conditions, serializable over GWT RPC. toString yields a lowercase
 * key such as "range", so calling valueOf on that key would throw.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * field types
 * 
 */
public enum ParamType implements IsSerializable {
    VALUE("value"),
    LIST("list"),
    RANGE("range"),
    COMPLEX("complex"),
    NONE("none");

    private String key;

    /**
     * default field types
     * @param key param field type
     */
    private ParamType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
