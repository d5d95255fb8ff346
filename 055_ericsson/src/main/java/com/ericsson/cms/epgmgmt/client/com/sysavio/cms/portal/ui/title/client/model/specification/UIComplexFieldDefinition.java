/*
 * Field definition node holding child field definitions, which forms the field tree under an
 * asset's root field. setChildren and addChild set each child's parent to this node and copy this
 * node's asset into it. setAssetDefinition pushes a new asset down to the current children, and
 * complex children pass it on to their own. isBatch is true when any child reports batch.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import java.util.ArrayList;
import java.util.List;

public class UIComplexFieldDefinition extends UIFieldDefinition {

    private boolean showCollapsed = false;
    private List<UIFieldDefinition> children = new ArrayList<UIFieldDefinition>();

    // special kind of complex field definition similar to asset's root.
    private boolean artificial = false;

    @Override
    public void setAssetDefinition(UIAssetDefinition parent) {
	super.setAssetDefinition(parent);
	for (UIFieldDefinition child : children) {
	    child.setAssetDefinition(parent);
	}
    }

    public boolean isShowCollapsed() {
	return showCollapsed;
    }

    public void setShowCollapsed(boolean showCollapsed) {
	this.showCollapsed = showCollapsed;
    }

    public List<UIFieldDefinition> getChildren() {
	return children;
    }

    /**
     * The given list is kept as the children rather than copied, and null becomes a new empty
     * list. Children attached before this node has an asset get a null asset until
     * setAssetDefinition is called on this node.
     */
    public void setChildren(List<UIFieldDefinition> childFieldDefinitions) {
	if (childFieldDefinitions != null) {
	    for (UIFieldDefinition child : childFieldDefinitions) {
		child.setParent(this);
		child.setAssetDefinition(getAssetDefinition());
	    }
	}
	this.children = (childFieldDefinitions != null) ? childFieldDefinitions : new ArrayList<UIFieldDefinition>();
    }

    public void addChild(UIFieldDefinition fieldDefinition) {
	if (fieldDefinition != null) {
	    fieldDefinition.setParent(this);
	    fieldDefinition.setAssetDefinition(getAssetDefinition());
	    children.add(fieldDefinition);
	} 
    }

    /**
     * Walks the children and stops at the first batch one; a complex field with no children is
     * never batch.
     */
    @Override
    public boolean isBatch() {
	for (UIFieldDefinition child : children) {
	    if (child.isBatch()) {
		return true;
	    }
	}
	return false;
    }

    public boolean isArtificial() {
	return artificial;
    }

    public void setArtificial(boolean artificial) {
	this.artificial = artificial;
    }

    @Override
    public void accept(IUIFieldDefinitionVisitor fieldDefinitionVisitor) {
	fieldDefinitionVisitor.visit(this);
    }

    public boolean hasChildren() {
	return children != null && !children.isEmpty();
    }
}
