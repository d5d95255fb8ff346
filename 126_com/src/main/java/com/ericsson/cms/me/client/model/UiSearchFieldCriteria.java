package com.ericsson.cms.me.client.model;

import java.io.Serializable;

/**
 * A search criterion of a subscription profile on the ME screens: the field and the title's metadata path it is read from.
 */
public class UiSearchFieldCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String value;
    private String assetType;
    private UiFieldDefinition field;

    public UiSearchFieldCriteria() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public UiFieldDefinition getField() {
        return field;
    }

    public void setField(UiFieldDefinition field) {
        this.field = field;
    }
}
