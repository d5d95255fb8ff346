/*
 * Simple field definition for time values: a TimeDataType is fixed at construction, an optional
 * display format string can be set, and accept routes visitors to the time overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UITimeFieldDefinition extends UISimpleFieldDefinition {

    private UIFieldDataType datatype;
    private String displayFormat;

    /**
     * Layout of hours, minutes and seconds; it is a shared constant, separate from each field's
     * display format.
     */
    public static final String TIME_PATTERN = "HH:mm:ss";
    
    public UITimeFieldDefinition() {
	datatype = new TimeDataType();
    }

    @Override
    public UIFieldDataType getDatatype() {
	return datatype;
    }

    public String getDisplayFormat() {
	return displayFormat;
    }

    public void setDisplayFormat(String displayFormat) {
	this.displayFormat = displayFormat;
    }

    @Override
    public void accept(IUIFieldDefinitionVisitor fieldDefinitionVisitor) {
	fieldDefinitionVisitor.visit(this);
    }
}
