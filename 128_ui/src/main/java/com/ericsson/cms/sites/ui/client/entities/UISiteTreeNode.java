package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the sites tree: logical sites hold distribution sites, which hold tracking sites. A
 * node is flagged with error when its site has unresolved distribution or deployment errors, and
 * descendantHasError when one below it has.
 */
public class UISiteTreeNode implements IsSerializable {

	private Integer id;
	private String name;
	private UISiteType type;
	private boolean active;
	private boolean shared;
	private boolean error;
	private boolean descendantHasError;
	private UISiteTreeNode parent;
	private List<UISiteTreeNode> children = new ArrayList<UISiteTreeNode>();

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public UISiteType getType() { return type; }
	public void setType(UISiteType type) { this.type = type; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	/** A tracking site under more than one distribution site. */
	public boolean isShared() { return shared; }
	public void setShared(boolean shared) { this.shared = shared; }
	public boolean isError() { return error; }
	public void setError(boolean error) { this.error = error; }
	public boolean isDescendantHasError() { return descendantHasError; }
	public void setDescendantHasError(boolean descendantHasError) { this.descendantHasError = descendantHasError; }
	public UISiteTreeNode getParent() { return parent; }
	public List<UISiteTreeNode> getChildren() { return children; }

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public void addChild(UISiteTreeNode child) {
		child.parent = this;
		children.add(child);
	}

	/**
	 * The same site under the same parent: a shared tracking site gives one node per parent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof UISiteTreeNode))
			return false;
		UISiteTreeNode other = (UISiteTreeNode) obj;
		return same(id, other.id) && type == other.type
				&& same(parent == null ? null : parent.id, other.parent == null ? null : other.parent.id);
	}

	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) * 31 + (type == null ? 0 : type.ordinal());
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
