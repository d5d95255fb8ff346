/*
 * Table record that wraps one user-defined field and is keyed by that field's id.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiUserDefinedFieldRecord implements Record<Long> {

    private UiUserDefinedField userDefinedField;

    /**
     * Leaves the field null, so setUserDefinedField must run before getKey or it throws
     * NullPointerException.
     */
    public UiUserDefinedFieldRecord() {
        // Do nothing.
    }

    public UiUserDefinedFieldRecord(UiUserDefinedField userDefinedField) {
        this.userDefinedField = userDefinedField;
    }

    @Override
    public Long getKey() {
        // The key is the field's id, so two records for fields with the same id share a key.
        return userDefinedField.getIdUserDefinedField();
    }

    public UiUserDefinedField getUserDefinedField() {
        return userDefinedField;
    }

    public void setUserDefinedField(UiUserDefinedField userDefinedField) {
        this.userDefinedField = userDefinedField;
    }

}
