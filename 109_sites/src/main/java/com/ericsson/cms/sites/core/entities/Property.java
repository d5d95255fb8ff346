/*
 * Name and value are fixed at construction: there are no setters and no no-argument constructor.
 */
package com.ericsson.cms.sites.core.entities;

/**
 * One name/value property of a {@link SitePartner}.
 */
public class Property {

    private String name;
    private String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
