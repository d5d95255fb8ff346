/*
 * A leaf expression node wrapping one Predicate. It converts into a single-operand RetTree,
 * deep-copies itself, and detects changes by comparing predicates.
 */
package com.ericsson.cms.criteria;

import com.ericsson.cms.criteria.ret.RetOperand;
import com.ericsson.cms.criteria.ret.RetTree;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "expValue")
public class ExpValue extends ExpNode {

    private static final long serialVersionUID = 7915298627908372191L;

    protected Predicate predicate;

    /* Required constructors */

    public ExpValue() {
    }

    /* Object state constructors */
    public ExpValue(Predicate predicate) {
        this.predicate = predicate;
    }

    public ExpValue(Integer nodeId, Date createDate, Date updateDate, Predicate predicate) {
        super(nodeId, createDate, updateDate);
        this.predicate = predicate;
    }

    public void setPredicate(Predicate predicate) {
        this.predicate = predicate;
    }

    @XmlElement(nillable = true)
    public Predicate getPredicate() {
        return this.predicate;
    }

    @Override
    @JsonIgnore
    public RetTree getAsOptimizedTree() {
        RetTree tree = new RetTree();
        tree.setRoot(this.getAsRetOperand());
        return tree;
    }

    @JsonIgnore
    public RetOperand getAsRetOperand() {
        // Clones the predicate so the tree and this node do not share it; a null predicate throws
        // NullPointerException here.
        return new RetOperand(this.predicate.clone());
    }

    @Override
    public ExpValue clone() {
        // Keeps only a copy of the predicate; nodeId and dates are dropped.
        return new ExpValue(this.predicate.clone());
    }

    @Override
    public boolean hasChanges(ExpNode rootNode) {
        if(!(rootNode instanceof ExpValue))
            return true;
        // A null or non-ExpValue argument counts as changed; otherwise only the predicates are
        // compared, and ids and dates are ignored.
        return new ChangesBuilder().appendFields(getPredicate(), ((ExpValue) rootNode).getPredicate()).build();
    }

}
