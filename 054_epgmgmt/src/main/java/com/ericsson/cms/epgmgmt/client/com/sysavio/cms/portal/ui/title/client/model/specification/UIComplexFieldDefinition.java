package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition for the complex field
 */
public class UIComplexFieldDefinition extends UIFieldDefinition {

	/**
	 * Whether complex field should be shown as collapsed?!
	 */
	private boolean showCollapsed = false;
	
	/**
	 * Child fields definition
	 */
	private List<UIFieldDefinition> children = new ArrayList<UIFieldDefinition>();

	/**
	 * Whether this is an artificial wrapper field not presetn in the specification
	 */
	private boolean artificial = false;
	
	/**
	 * @return the showCollapsed
	 */
	public boolean isShowCollapsed() {
		return showCollapsed;
	}

	/**
	 * @param showCollapsed the showCollapsed to set
	 */
	public void setShowCollapsed(boolean showCollapsed) {
		this.showCollapsed = showCollapsed;
	}

	/**
	 * @return the children
	 */
	public List<UIFieldDefinition> getChildren() {
		return children;
	}

	/**
	 * @param children the children to set
	 */
	public void setChildren(List<UIFieldDefinition> children) {
		// The parent link is set on each child before the list is stored, so every child points
		// back to this definition.
		if (children != null) {
			for (UIFieldDefinition field: children) {
				field.setParent(this);
			}
		}
		// The given list is stored as is, not copied. Null becomes an empty list, so addChild and
		// getChildren never meet a null list.
		this.children = children != null ? children : new ArrayList<UIFieldDefinition>();
	}
	
	/**
	 * @param fieldDefinition the child to add, ignored if null
	 */
	public void addChild(UIFieldDefinition fieldDefinition) {
		// Null children are ignored silently. A non-null child gets its parent set and is appended
		// after the existing children.
		if (fieldDefinition != null) {
			fieldDefinition.setParent(this);
			this.children.add(fieldDefinition);
		}
	}

	/**
	 * @return the artificial
	 */
	public boolean isArtificial() {
		return artificial;
	}

	/**
	 * @param artificial the artificial to set
	 */
	public void setArtificial(boolean artificial) {
		this.artificial = artificial;
	}

	/**
	 * @see com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition#accept(com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor)
	 */
	@Override
	public void accept(IUIFieldDefinitionVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * @return whether this field has any children
	 */
	public boolean hasChildren() {
		return this.children != null && !this.children.isEmpty();
	}


	/** A group is batch (repeated) when one of its fields is. */
	@Override
	public boolean isBatch() {
		for (UIFieldDefinition child : children) {
			if (child.isBatch()) {
				return true;
			}
		}
		return false;
	}
}
