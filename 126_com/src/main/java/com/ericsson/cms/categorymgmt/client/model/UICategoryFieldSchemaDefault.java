/*
 * Holds one default value of a category field as a plain GWT-serializable bean, with a separate
 * slot for each kind of value. Setting one slot does not clear the others, so which slots are
 * filled is up to the code that builds it. fieldId is a bare long, not a reference to a
 * UICategoryFieldSchema object.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.math.BigDecimal;

/**
 * A default (choice) value of a category field: text, number, date, image or key.
 */
public class UICategoryFieldSchemaDefault implements IsSerializable {

    private long id;
    private long fieldId;
    private String stringValue;
    private BigDecimal numberValue;
    /**
     * Dates are text here, unlike the Date slot of UIMetadataContent, and this class applies no
     * format to them.
     */
    private String dateValue;
    /**
     * The array is stored and returned by reference, so a change made through either the setter's
     * argument or the getter's result shows in the other.
     */
    private byte[] imageValue;
    private String keyValue;
    /**
     * Backs isDefault and setDefault; the accessor names drop the Value suffix.
     */
    private boolean defaultValue;

    public UICategoryFieldSchemaDefault() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public BigDecimal getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(BigDecimal numberValue) {
        this.numberValue = numberValue;
    }

    public String getDateValue() {
        return dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public byte[] getImageValue() {
        return imageValue;
    }

    public void setImageValue(byte[] imageValue) {
        this.imageValue = imageValue;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public boolean isDefault() {
        return defaultValue;
    }

    public void setDefault(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
