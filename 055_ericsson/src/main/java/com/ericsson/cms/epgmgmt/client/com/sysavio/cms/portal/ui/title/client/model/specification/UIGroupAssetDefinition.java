/*
 * Asset definition that holds child asset definitions, so assets nest into a tree. Adding children
 * sets their parent to this group and gives them this group's specification. setSpecification
 * passes a new specification down to all current children, recursing through nested groups.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import java.util.ArrayList;
import java.util.List;

public class UIGroupAssetDefinition extends UIAssetDefinition {

    private String assetType;
    private List<UIAssetDefinition> children = new ArrayList<UIAssetDefinition>();

    @Override
    public String getAssetType() {
	return this.assetType;
    }

    public void setAssetType(String assetType) {
	this.assetType = assetType;
    }

    public List<UIAssetDefinition> getChildren() {
	return children;
    }

    /**
     * The given list is kept rather than copied, and null becomes a new empty list.
     */
    public void setChildren(List<UIAssetDefinition> children) {
	if (children != null) {
	    for (UIAssetDefinition definition : children) {
		definition.setParentDefinition(this);
		definition.setSpecification(getSpecification());
	    }
	}
	this.children = (children != null) ? children : new ArrayList<UIAssetDefinition>();
    }

    /**
     * Linear search returning the first child whose asset type equals assetRole, or null when none
     * matches; assetRole must be non-null.
     */
    public UIAssetDefinition getChildDefinition(String assetRole) {
	UIAssetDefinition definition = null;
	for (UIAssetDefinition child : children) {
	    if (assetRole.equals(child.getAssetType())) {
		definition = child;
		break;
	    }
	}

	return definition;
    }

    public void addChild(UIAssetDefinition childDefinition) {
	if (childDefinition != null) {
	    childDefinition.setParentDefinition(this);
	    childDefinition.setSpecification(getSpecification());
	    children.add(childDefinition);
	}
    }

    @Override
    public void setSpecification(UIAssetSpecification specification) {
	super.setSpecification(specification);
	for (UIAssetDefinition child : children) {
	    child.setSpecification(specification);
	}
    }

    @Override
    public void accept(IUIAssetDefinitionVisitor assetDefinitionVisitor) {
	assetDefinitionVisitor.visit(this);
    }
}
