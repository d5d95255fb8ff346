/*
 * Fixes the data type of a string field definition to StringDataType, and dispatches visitors to
 * their overload for this class.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * Definition for the string fields
 */
public class UIStringFieldDefinition extends UISimpleFieldDefinition {

    /**
     * Each definition has its own StringDataType instance, and no setter replaces it.
     */
    private UIFieldDataType datatype = new StringDataType();

    @Override
    public UIFieldDataType getDatatype() {
        return datatype;
    }

    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        // The static type of this is UIStringFieldDefinition, so the visitor's overload for that
        // type is the one called.
        visitor.visit(this);
    }
}
