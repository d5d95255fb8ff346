/*
 * Simple field definition for integer values: the constructor fixes its datatype to a new
 * IntegerDataType, and accept routes visitors to the integer visit overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UIIntegerFieldDefinition extends UISimpleFieldDefinition {

    /**
     * Private and assigned only in the constructor, so each instance keeps its own
     * IntegerDataType.
     */
    private UIFieldDataType datatype;

    public UIIntegerFieldDefinition() {
	datatype = new IntegerDataType();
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
