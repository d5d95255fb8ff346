/*
 * Holds one stored value for one user-defined field and links back to that field through its id,
 * as a plain bean for GWT RPC.
 */
package com.ericsson.cms.contractmgmt.client.customfield;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The value of a user-defined field.
 */
public class UiUserDefinedFieldValue implements IsSerializable {

    private Long id;
    /**
     * Id of the field definition; UiLicense and UiLicenseDetails copy it from each field when they
     * build default values.
     */
    private Long idUserDefinedField;
    private String value;

    public UiUserDefinedFieldValue() {
    }

    public UiUserDefinedFieldValue(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdUserDefinedField() {
        return idUserDefinedField;
    }

    public void setIdUserDefinedField(Long idUserDefinedField) {
        this.idUserDefinedField = idUserDefinedField;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
