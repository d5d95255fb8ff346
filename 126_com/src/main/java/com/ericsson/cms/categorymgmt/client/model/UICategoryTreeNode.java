/*
 * Builds the category tree from linked GWT-serializable nodes. addChild sets the child's parent
 * and then appends it, and hasChildren reports whether the children list holds anything.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the category tree: id, name, parent and children.
 */
public class UICategoryTreeNode implements IsSerializable {

    private Long id;
    private String name;
    private UICategoryTreeNode parent;
    private List<UICategoryTreeNode> children = new ArrayList<UICategoryTreeNode>();

    public UICategoryTreeNode() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UICategoryTreeNode getParent() {
        return parent;
    }

    public void setParent(UICategoryTreeNode parent) {
        this.parent = parent;
    }

    public List<UICategoryTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<UICategoryTreeNode> children) {
        this.children = children;
    }

    /** Adds a child and makes this its parent. */
    public void addChild(UICategoryTreeNode child) {
        // Same order as UICategoryFieldSchema.addChild: the parent link first, then the list.
        // Duplicates are kept.
        child.setParent(this);
        children.add(child);
    }

    public boolean hasChildren() {
        // The null check covers setChildren(null): such a node reports no children, although
        // addChild on it would throw.
        return children != null && !children.isEmpty();
    }
}
