/*
 * Holds one parameter as a name/value pair of strings plus a nullable id. The class does not
 * override equals or hashCode, so two params with the same name stay distinct in a Set.
 */
package com.ericsson.cms.me.client.model;

import java.io.Serializable;

/**
 * A plug-in parameter value of a subscription profile on the ME screens.
 */
public class UiProfileParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String value;

    public UiProfileParam() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
