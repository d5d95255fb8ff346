/*
 * Defines a simple field whose datatype is a BooleanDataType built once per instance, and whose
 * accept method sends a visitor to the boolean overload of visit.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * Definition for the boolean fields
 */
public class UIBooleanFieldDefinition extends UISimpleFieldDefinition {

	/**
	 * Instance of the Boolean datatype
	 */
	private UIFieldDataType datatype;

	/**
	 * Constructor
	 */
	public UIBooleanFieldDefinition() {
		super();
		// The datatype is set only here, so getDatatype returns this same object for the life of
		// the definition.
		datatype = new BooleanDataType();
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
		// Java picks the overload from the static type of this, so this call reaches
		// visit(UIBooleanFieldDefinition) and not another overload.
		visitor.visit(this);
	}

}
