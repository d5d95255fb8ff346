/*
 * Simple field definition for boolean values: the constructor fixes its datatype to a new
 * BooleanDataType, and accept routes visitors to the boolean visit overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UIBooleanFieldDefinition extends UISimpleFieldDefinition {

    /**
     * Private and assigned only in the constructor, so each instance keeps its own
     * BooleanDataType.
     */
    private UIFieldDataType datatype;

    public UIBooleanFieldDefinition() {
	datatype = new BooleanDataType();
    }

    @Override
    public UIFieldDataType getDatatype() {
	return datatype;
    }

    @Override
    public void accept(IUIFieldDefinitionVisitor fieldDefinitionVisitor) {
	fieldDefinitionVisitor.visit(this);
    }
}
