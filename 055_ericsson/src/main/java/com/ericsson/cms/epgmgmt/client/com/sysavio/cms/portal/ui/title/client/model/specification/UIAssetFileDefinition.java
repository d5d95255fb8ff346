/*
 * Lists the fields of an asset's file part, each a UIAssetFileFieldDefinition wrapping a simple
 * field. It also keeps a link back to the owning asset, which UIAssetDefinition.setFileDefinition
 * sets.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UIAssetFileDefinition implements IsSerializable {
    private UIAssetDefinition parent;
    private List<UIAssetFileFieldDefinition> fields = new ArrayList<UIAssetFileFieldDefinition>();

    public UIAssetDefinition getParent() {
        return parent;
    }

    public void setParent(UIAssetDefinition parent) {
        this.parent = parent;
    }

    public List<UIAssetFileFieldDefinition> getFieldDefinitions() {
        return fields;
    }

    /**
     * Null is ignored. Otherwise the entry's back-reference is set to this before it is appended,
     * and adding the same entry twice lists it twice.
     */
    public void addFieldDefinition(UIAssetFileFieldDefinition definition) {
	if (definition != null) {
	    definition.setAssetFileDefinition(this);
	    fields.add(definition);
	}
    }
}
