package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A step of a field tree: an element (or attribute) name with the index of its occurrence among
 * its repeated siblings (1-based), its children, and at a leaf the field it holds.
 */
public class FieldTreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Integer currentIndex = 1;
    private Field field;
    private List<FieldTreeNode> children = new ArrayList<FieldTreeNode>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(Integer currentIndex) {
        this.currentIndex = currentIndex;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public List<FieldTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<FieldTreeNode> children) {
        this.children = children == null ? new ArrayList<FieldTreeNode>() : children;
    }

    public void addChild(FieldTreeNode child) {
        children.add(child);
    }

    private boolean attribute;

    /** True for an attribute step (@name), false for an element. */
    public boolean isAttribute() {
        return attribute || (name != null && name.startsWith("@"));
    }

    public void setAttribute(boolean attribute) {
        this.attribute = attribute;
    }

    /**
     * The node at the relative path (names joined by '/') below this one whose last step has the
     * given index (the steps before it are taken at their first occurrence), or null.
     */
    public FieldTreeNode getNode(String path, Integer index) {
        FieldTreeNode node = this;
        String[] steps = path.split("/");
        int last = -1;
        for (int i = 0; i < steps.length; i++) {
            if (!steps[i].isEmpty()) {
                last = i;
            }
        }
        for (int i = 0; i < steps.length && node != null; i++) {
            if (steps[i].isEmpty()) {
                continue;
            }
            int wanted = i == last ? index : 1;
            FieldTreeNode next = null;
            for (FieldTreeNode child : node.children) {
                if (steps[i].equals(child.name) && child.currentIndex != null && child.currentIndex == wanted) {
                    next = child;
                    break;
                }
            }
            node = next;
        }
        return node == this ? null : node;
    }
}
