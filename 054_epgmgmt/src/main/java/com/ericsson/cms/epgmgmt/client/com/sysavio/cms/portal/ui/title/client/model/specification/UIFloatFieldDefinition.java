/*
 * Defines a simple numeric field whose datatype is a FloatDataType created in the constructor, and
 * whose accept method sends a visitor to the float overload of visit.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * Definition for the float (numerical) fields
 */
public class UIFloatFieldDefinition extends UISimpleFieldDefinition {

	/**
	 * Instance of the Float datatype
	 */
	private UIFieldDataType datatype;
	
	/**
	 * Constructor
	 */
	public UIFloatFieldDefinition() {
		super();
		// The field is private and assigned nowhere else, so every getDatatype call on this
		// definition returns this one object.
		datatype = new FloatDataType();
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
		// Because this is typed as UIFloatFieldDefinition here, the compiler binds the call to the
		// float overload of the visitor.
		visitor.visit(this);
	}

}
