package com.ericsson.cms.me.client.model;

import java.io.Serializable;

/**
 * A field a subscription profile asks its provider to fill, on the ME screens.
 */
public class UiEnhancedField implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private UiFieldDefinition fieldDefinition;

    public UiEnhancedField() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UiFieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }

    public void setFieldDefinition(UiFieldDefinition fieldDefinition) {
        this.fieldDefinition = fieldDefinition;
    }
}
