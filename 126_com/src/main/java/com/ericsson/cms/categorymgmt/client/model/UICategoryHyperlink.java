/*
 * Pairs a category id with its name. Both fields are nullable, so an unset link has a null id
 * rather than zero.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A link to another category (by id and name).
 */
public class UICategoryHyperlink implements IsSerializable {

    private Long id;
    private String name;

    public UICategoryHyperlink() {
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
}
