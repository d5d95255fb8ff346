/*
 * Date field data type keyed by "date". accept dispatches to the visitor's date overload, and the
 * display name is the key itself when NAMES is null off the client.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

/**
 * Represents data type date.
 */
public class DateDataType extends
        UIFieldDataType {

    /**
     * The name.
     */
    public static final String NAME = "date";

    @Override
    public void accept(IUIFieldDataTypeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return NAMES != null ? NAMES.dateName() : getName();
    }

}
