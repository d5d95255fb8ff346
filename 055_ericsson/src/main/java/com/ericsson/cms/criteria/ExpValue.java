/*
 * Leaf of the criteria expression tree. It wraps one Predicate and converts it into a RetOperand,
 * either alone as a one-node RetTree or when ExpList.buildTree attaches it under an operator. The
 * conversion and clone both copy the predicate through Predicate.clone first, so the produced tree
 * holds a separate predicate object from this node.
 */
package com.ericsson.cms.criteria;

import com.ericsson.cms.criteria.ret.RetOperand;
import com.ericsson.cms.criteria.ret.RetTree;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/*--------------------------------------------------------------------------------------------------------------------*/
/**
 * An expression value, this provides a physical binding to the data presented to the search
 * a description of the Predicate function is provided (e.g. Person.name = "max")
 *
 */
@XmlRootElement(name = "expValue")
public class ExpValue extends ExpNode {

    private static final long serialVersionUID = 7915298627908372191L;
    /**
     * This is null after the no-arg constructor until it is set. getAsRetOperand and clone call
     * predicate.clone and throw NullPointerException while it is null.
     */
    protected Predicate predicate;

    /*----------------------------------------------------------------------------------------------------------------*/

    public ExpValue() {
        super();
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public ExpValue(Predicate predicate) {
        this.predicate = predicate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public ExpValue(Integer nodeId, Date createDate, Date updateDate, Predicate predicate) {
        super(nodeId, createDate, updateDate);
        this.predicate = predicate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setPredicate(Predicate predicate) {
        this.predicate = predicate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @XmlElement(nillable = true)
    public Predicate getPredicate() {
        return this.predicate;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Override
    public RetTree getAsOptimizedTree() {
        // A leaf tree is a single operand root with no operator above it.
        RetTree tree = new RetTree();
        tree.setRoot(getAsRetOperand());
        return tree;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public RetOperand getAsRetOperand() {
        // Predicate.clone is virtual, so a PredicateRightField or PredicateComplex yields a copy
        // of the same subtype. The copies shown do not carry the predicate id, version or dates.
        return new RetOperand(predicate.clone());
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Override
    public ExpValue clone() {
        // Only the predicate is copied, and nodeId and the dates are left null in the clone.
        return new ExpValue(predicate.clone());
    }

}
