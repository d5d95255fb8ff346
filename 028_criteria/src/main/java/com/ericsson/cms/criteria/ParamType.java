/*
 * The parameter shapes an operator declares; toString gives the lower-case key, so RANGE prints as
 * range.
 */
package com.ericsson.cms.criteria;

public enum ParamType {
    VALUE("value"),
    LIST("list"),
    RANGE("range"),
    COMPLEX("complex"),
    NONE("none");

    private String key;

    ParamType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
