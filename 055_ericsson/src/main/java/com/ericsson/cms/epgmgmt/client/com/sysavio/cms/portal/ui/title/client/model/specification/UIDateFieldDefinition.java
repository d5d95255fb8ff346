/*
 * Simple field definition for date values: a DateDataType is fixed at construction, an optional
 * display format string can be set, and accept routes visitors to the date overload.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UIDateFieldDefinition extends UISimpleFieldDefinition {

    private UIFieldDataType datatype;
    private String displayFormat;

    /**
     * Date-time layout of year-month-day, a literal T, then hours, minutes and seconds; it is a
     * shared constant, separate from each field's display format.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    
    public UIDateFieldDefinition() {
	datatype = new DateDataType();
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
