/*
 * Integer field data type keyed by "integer". accept dispatches to the visitor's integer overload,
 * and the display name falls back to the key when NAMES is null off the client.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

/**
 * Represents data type integer.
 */
public class IntegerDataType extends
        UIFieldDataType {

    /**
     * The name.
     */
    public static final String NAME = "integer";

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
        return NAMES != null ? NAMES.integerName() : getName();
    }

}
