/*
 * Float field data type keyed by "float". accept dispatches to the visitor's float overload, and
 * the display name is the key itself when NAMES is null off the client.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

/**
 * Represents data type float.
 */
public class FloatDataType extends
        UIFieldDataType {

    /**
     * The name.
     */
    public static final String NAME = "float";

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
        return NAMES != null ? NAMES.floatName() : getName();
    }

}
