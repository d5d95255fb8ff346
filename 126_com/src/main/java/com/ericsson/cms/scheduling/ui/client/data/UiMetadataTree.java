/*
 * One node of a tree of metadata fields, sent to the GWT client to build MetadataSelector's
 * pop-up. Nodes link downward only through their children lists, and nothing here checks that the
 * full names agree with the names of the parent nodes.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the metadata menu with its dotted full name and display name.
 */
public class UiMetadataTree implements IsSerializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    /**
     * MetadataSelector compares fullDisplayName with the field chosen before to decide which item
     * to select and which branches to expand.
     */
    private String fullName;
    private String fullDisplayName;
    /**
     * Starts empty; MetadataSelector treats a node whose list is null or empty as a leaf, which is
     * the only kind it lets the user pick.
     */
    private List<UiMetadataTree> children = new ArrayList<UiMetadataTree>();

    public UiMetadataTree() {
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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullDisplayName() {
        return fullDisplayName;
    }

    public void setFullDisplayName(String fullDisplayName) {
        this.fullDisplayName = fullDisplayName;
    }

    public List<UiMetadataTree> getChildren() {
        return children;
    }

    /**
     * Stores the given list itself, which may be null; MetadataSelector checks for null before
     * walking the children.
     */
    public void setChildren(List<UiMetadataTree> children) {
        this.children = children;
    }
}
