/*
 * Abstract base of the criteria expression tree. It holds the persistence id and the create and
 * update timestamps shared by its subclasses. @XmlSeeAlso registers ExpList and ExpValue with
 * JAXB, so a field typed ExpNode can be marshalled and unmarshalled as either. Each concrete
 * subclass must provide getAsOptimizedTree, which converts the node into a RetTree, and a public
 * clone.
 */
package com.ericsson.cms.criteria;

import com.ericsson.cms.criteria.ret.RetTree;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/*--------------------------------------------------------------------------------------------------------------------*/
/**
 * An expression node is used to express complex and/or/logical operations
 * this has two concrete types
 * 1. Exp Value: an expression value (e.g. c1=2) can be optimized into an operand
 * 2. ExpList: a series of operations (e.g. ((c1=2 and c2=3) or c3=3) can be optimized an operator expression Tree
 *
 */
@XmlSeeAlso({ ExpList.class, ExpValue.class })
public abstract class ExpNode implements Serializable, Cloneable {

    private static final long serialVersionUID = 2543973452555336763L;

    // This stays null until it is assigned, and it is marshalled as an XML attribute through
    // getNodeId.
    private Integer nodeId;
    // The dates are stored and returned as the same Date references, so a caller that mutates one
    // changes this node.
    private Date createDate;
    private Date updateDate;

    /*----------------------------------------------------------------------------------------------------------------*/

    /**
     * Default constructor
     */
    public ExpNode() {

    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public ExpNode(Integer nodeId) {
        // Only the id is set here, and both dates stay null.
        this.nodeId = nodeId;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public ExpNode(Integer nodeId, Date createDate, Date updateDate) {
        this.nodeId = nodeId;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setNodeId(Integer expId) {
        this.nodeId = expId;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlAttribute
    public Integer getNodeId() {
        // This is marshalled as an attribute of the node element, not as a child element.
        return this.nodeId;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public Date getCreateDate() {
        return createDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public Date getUpdateDate() {
        return updateDate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public abstract RetTree getAsOptimizedTree();

    // This is redeclared public and abstract with a covariant return type, so callers need not
    // catch CloneNotSupportedException. ExpList and ExpValue build fresh objects rather than
    // calling Object.clone, and neither copies the id or dates.
    @Override
    public abstract ExpNode clone();
}
