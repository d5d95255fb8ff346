package com.ericsson.cms.criteria;

import com.ericsson.cms.criteria.ret.RetTree;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The JSON "type" property selects the subclass: "expList" or "expValue".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ExpList.class, name = "expList"),
        @JsonSubTypes.Type(value = ExpValue.class, name = "expValue") })
@XmlSeeAlso({ ExpList.class, ExpValue.class })
public abstract class ExpNode implements Serializable, Cloneable, EntityChangeRecord<ExpNode> {

    private static final long serialVersionUID = 2543973452555336763L;

    // Identity and timestamps are never part of the hasChanges comparisons in the subclasses.
    private Integer nodeId;

    private Date createDate;
    private Date updateDate;

    /* Required Constructors */

    public ExpNode() {
    }

    public ExpNode(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public ExpNode(Integer nodeId, Date createDate, Date updateDate) {
        this.nodeId = nodeId;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    /**
     * Set the identifier of this node.
     *
     * @param expId
     */
    public void setNodeId(Integer expId) {
        this.nodeId = expId;
    }

    @XmlAttribute
    public Integer getNodeId() {
        return this.nodeId;
    }

    /**
     * Set the creation date of this expression node.
     *
     * @param createDate
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Get the creation date of this expression node.
     *
     * @return
     */
    @XmlElement(nillable = true)
    public Date getCreateDate() {
        return this.createDate;
    }

    /**
     * Set the update date of this expression node.
     *
     * @param updateDate
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Get the last update date of this expression node.
     *
     * @return
     */
    @XmlElement(nillable = true)
    public Date getUpdateDate() {
        return this.updateDate;
    }

    // Excluded from JSON, so the tree is built on demand and never serialized.
    @JsonIgnore
    public abstract RetTree getAsOptimizedTree();

    // Subclass clones drop nodeId and both dates.
    @Override
    public abstract ExpNode clone();

}
