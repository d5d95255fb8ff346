package com.ericsson.cms.scheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the menu of values a work-order schedule can pass to a template: a name (the path segment), a display name and child nodes.
 */
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private List<Node> children = new ArrayList<Node>();

    public Node() {
    }

    /** A node whose display name is its name. */
    public Node(String name) {
        this.name = name;
        this.displayName = name;
    }

    public Node(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public void addChild(Node child) {
        children.add(child);
    }
}
