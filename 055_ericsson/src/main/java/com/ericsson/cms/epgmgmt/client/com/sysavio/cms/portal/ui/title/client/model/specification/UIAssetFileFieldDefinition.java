/*
 * Wraps one simple field definition for use in an asset's file definition and keeps a
 * back-reference to that file definition. Name, display name and datatype are read through from
 * the wrapped field, and each returns null while no field is set.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.google.gwt.user.client.rpc.IsSerializable;

public class UIAssetFileFieldDefinition implements IsSerializable {
    private UIAssetFileDefinition assetFileDefinition;
    private UISimpleFieldDefinition fieldDefinition;

    public UIAssetFileDefinition getAssetFileDefinition() {
	return assetFileDefinition;
    }

    public void setAssetFileDefinition(UIAssetFileDefinition assetFileDefinition) {
	this.assetFileDefinition = assetFileDefinition;
    }

    public String getName() {
	return fieldDefinition != null ? fieldDefinition.getName() : null;
    }

    public String getDisplayName() {
	return fieldDefinition != null ? fieldDefinition.getDisplayName() : null;
    }

    public UIFieldDataType getDatatype() {
	return fieldDefinition != null ? fieldDefinition.getDatatype() : null;
    }

    public UISimpleFieldDefinition getFieldDefinition() {
	return fieldDefinition;
    }

    /**
     * Replacing the wrapped field changes what the name, display name and datatype getters report
     * and what UIAssetDefinition's XPath lookup matches against.
     */
    public void setFieldDefinition(UISimpleFieldDefinition fieldDefinition) {
	this.fieldDefinition = fieldDefinition;
    }
}
