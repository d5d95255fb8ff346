/*
 * Boolean field data type keyed by "boolean". accept calls the visitor's boolean overload, and the
 * display name falls back to that key off the GWT client, where NAMES is null.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

/**
 * Represents boolean data type.
 */
public class BooleanDataType extends
        UIFieldDataType {

    /**
     * The name.
     */
    public static final String NAME = "boolean";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void accept(IUIFieldDataTypeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getDisplayName() {
        return NAMES != null ? NAMES.booleanName() : getName();
    }

}
