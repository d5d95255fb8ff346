/*
 * Simple field definition for floating-point values: the constructor fixes its datatype to a new
 * FloatDataType, and accept routes visitors to the float visit overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UIFloatFieldDefinition extends UISimpleFieldDefinition {

    /**
     * Private and assigned only in the constructor, so each instance keeps its own FloatDataType.
     */
    private UIFieldDataType datatype;

    public UIFloatFieldDefinition() {
	datatype = new FloatDataType();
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
