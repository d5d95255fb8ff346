/*
 * Carries one category between the detail screen and the server as a GWT-serializable bean. Its
 * identity, parent and version are nullable Long values, and it also holds its metadata
 * occurrences, its links to other categories and the plain names of its siblings. The three lists
 * start empty and are returned by reference, so a caller can add to them in place. A setter can
 * swap in another list, or null, which later callers must then handle.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category as the detail screen edits it: name, parent, version, metadata, links and the names of its siblings.
 */
public class UICategoryNode implements IsSerializable {

    private Long id;
    private String name;
    /**
     * An id, not a node reference, so unlike UICategoryTreeNode this bean forms no parent/child
     * cycle.
     */
    private Long parentId;
    /**
     * Carried unchanged between read and save; nothing in this class compares or increments it.
     */
    private Long internalVersion;
    private Long associateCatPackageId;
    private List<UIMetadataNode> metadata = new ArrayList<UIMetadataNode>();
    private List<UICategoryHyperlink> hyperlinks = new ArrayList<UICategoryHyperlink>();
    /**
     * Names only, not ids or nodes.
     */
    private List<String> siblings = new ArrayList<String>();

    public UICategoryNode() {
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

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getInternalVersion() {
        return internalVersion;
    }

    public void setInternalVersion(Long internalVersion) {
        this.internalVersion = internalVersion;
    }

    public Long getAssociateCatPackageId() {
        return associateCatPackageId;
    }

    public void setAssociateCatPackageId(Long associateCatPackageId) {
        this.associateCatPackageId = associateCatPackageId;
    }

    public List<UIMetadataNode> getMetadata() {
        return metadata;
    }

    public void setMetadata(List<UIMetadataNode> metadata) {
        this.metadata = metadata;
    }

    public List<UICategoryHyperlink> getHyperlinks() {
        return hyperlinks;
    }

    public void setHyperlinks(List<UICategoryHyperlink> hyperlinks) {
        this.hyperlinks = hyperlinks;
    }

    public List<String> getSiblings() {
        return siblings;
    }

    public void setSiblings(List<String> siblings) {
        this.siblings = siblings;
    }
}
