/*
 * Defines a simple field whose datatype is an IntegerDataType created in the constructor, and
 * whose accept method sends a visitor to the integer overload of visit.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * Definition for the integer fields
 */
public class UIIntegerFieldDefinition extends UISimpleFieldDefinition {

	/**
	 * Instance of the Integer datatype
	 */
	private UIFieldDataType datatype;

	/**
	 * Constructor
	 */
	public UIIntegerFieldDefinition() {
		super();
		// The datatype is assigned only in this constructor, so one instance is shared by all
		// getDatatype calls on this definition.
		datatype = new IntegerDataType();
	}

	/**
	 * @return the datatype
	 */
	@Override
	public UIFieldDataType getDatatype() {
		return datatype;
	}

	/**
	 * @see com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition#accept(com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor)
	 */
	@Override
	public void accept(IUIFieldDefinitionVisitor visitor) {
		// The static type of this selects visit(UIIntegerFieldDefinition) at compile time, which
		// keeps integer fields apart from the other kinds.
		visitor.visit(this);
	}

}
