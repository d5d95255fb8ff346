/*
 * Holds the XPath and text value every field has. Field builds on it with a typed value, a data
 * type, indices and links to its asset and root.
 */
package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * The XPath and text value that every field has.
 */
public abstract class FieldBase implements IField, Serializable {

    private static final long serialVersionUID = 1L;

    private String ttvXPath;
    private String value;

    public String getTtvXPath() {
        return ttvXPath;
    }

    public void setTtvXPath(String ttvXPath) {
        this.ttvXPath = ttvXPath;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only the text changes here; Asset.updateFieldValue clears the typed value itself after
     * calling this.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
