/*
 * Joins a UICategoryFieldSchema to a UIMetadataContent for one occurrence of a field. occNum and
 * parentList place the node among the other nodes of its set.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One occurrence of a category metadata field: its schema, its content and its place among the nodes of its set.
 */
public class UIMetadataNode implements IsSerializable {

    private Long id;
    /**
     * Boxed, so it may be null; no range is enforced here.
     */
    private Long occNum;
    private UICategoryFieldSchema schema;
    private UIMetadataContent content;
    /**
     * A back-reference to the list that holds this node. Nothing here adds the node to that list
     * or keeps the two in step.
     */
    private List<UIMetadataNode> parentList;

    public UIMetadataNode() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOccNum() {
        return occNum;
    }

    public void setOccNum(Long occNum) {
        this.occNum = occNum;
    }

    public UICategoryFieldSchema getSchema() {
        return schema;
    }

    public void setSchema(UICategoryFieldSchema schema) {
        this.schema = schema;
    }

    public UIMetadataContent getContent() {
        return content;
    }

    public void setContent(UIMetadataContent content) {
        this.content = content;
    }

    public List<UIMetadataNode> getParentList() {
        return parentList;
    }

    public void setParentList(List<UIMetadataNode> parentList) {
        this.parentList = parentList;
    }
}
