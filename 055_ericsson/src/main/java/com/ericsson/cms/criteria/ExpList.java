/*
 * Models a boolean criteria expression as an ordered list of child nodes joined by one operator
 * string. Each child is either a predicate leaf (ExpValue) or a nested ExpList. Callers build the
 * list with the constructors or addItem. getAsOptimizedTree then turns it into a binary RetTree
 * through buildTree, which recurses into nested lists and converts leaves with
 * ExpValue.getAsRetOperand. Every child of one list is joined by the same operator, so mixing
 * and/or needs nested lists. The JAXB annotations on the getters define the XML shape.
 */
package com.ericsson.cms.criteria;

import com.ericsson.cms.criteria.ret.RetNode;
import com.ericsson.cms.criteria.ret.RetOperator;
import com.ericsson.cms.criteria.ret.RetTree;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/*--------------------------------------------------------------------------------------------------------------------*/
/**
 * ExpList allows for nesting of complex and/or operations, it is used to specify complex
 * logical predicates.
 *
 * Expressions are represented by a list of expression nodes, which may either be a ExpValue
 * (simple predicate function), or subtree expression (ExpList)
 *
 *
 */
@XmlRootElement(name = "expList")
public class ExpList extends ExpNode {

    private static final long serialVersionUID = -58138914851857917L;

    /**
     * AND and OR are the only two values setOperator accepts. getSqlOperator maps exactly AND to "
     * and " and every other value to " or ".
     */
    public final static String AND = "AND";
    public final static String OR = "OR";
    /**
     * Only setOperator checks this value. The constructors store whatever string they are given,
     * so a list can hold a value other than AND or OR, and getSqlOperator would render it as " or
     * ".
     */
    protected String operator;
    /**
     * Child order fixes the left-to-right shape of the tree that buildTree produces. The field can
     * be null through a constructor or setNodes. hasCriteria and clone accept null, but isEmpty,
     * addItem and buildTree throw NullPointerException on it.
     */
    protected List<ExpNode> nodes;

    /*----------------------------------------------------------------------------------------------------------------*/

    public ExpList() {
        nodes = new ArrayList<ExpNode>();
        operator = AND; // default it to AND
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public ExpList(String operator, List<ExpNode> nodes) {
        // The caller's list is stored by reference, so later changes the caller makes to it show
        // up in this expression.
        this.nodes = nodes;
        this.operator = operator;
    }

    /**
     * The id and both dates go to ExpNode. The two-argument constructor leaves them null.
     */
    public ExpList(Integer nodeId, String operator, Date createDate, Date updateDate, List<ExpNode> nodes) {
        super(nodeId, createDate, updateDate);
        this.nodes = nodes;
        this.operator = operator;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public ExpList(String operator) {
        this.operator = operator;
        this.nodes = new ArrayList<ExpNode>();
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setNodes(List<ExpNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * JAXB wraps the children in one "nodes" element with one "node" element per child. The live
     * list is returned, so callers that add to it change this expression.
     */
    @XmlElementWrapper(name = "nodes")
    @XmlElement(name = "node", nillable = true)
    public List<ExpNode> getNodes() {
        return nodes;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setOperator(String operator) {
        // The comparison is case-sensitive, so "and" is rejected. A null argument throws
        // NullPointerException here, not the IllegalArgumentException.
        if (!operator.equals(AND) && !operator.equals(OR)) {
            throw new IllegalArgumentException("Operator should be \"" + AND + "\" or \"" + OR
                    + "\" the value passed in was: " + operator);
        }
        this.operator = operator;
    }

    @XmlElement(nillable = true)
    public String getOperator() {
        return this.operator;
    }

    public String getSqlOperator() {
        // The surrounding spaces let the result sit directly between two SQL fragments. Any
        // operator other than exactly AND gives " or ".
        return getOperator().equals(AND) ? " and " : " or ";
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void addItem(ExpNode node) {
        nodes.add(node);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Override
    public RetTree getAsOptimizedTree() {

        RetTree tree = new RetTree();
        // The whole tree is built from this list, so an empty list, or any nested empty list,
        // makes this call throw.
        tree.setRoot(buildTree(this));
        return tree;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    protected RetNode buildTree(ExpList currExpList) {

        // Recursive calls pass nested lists here, so the size checks below also apply to every
        // sublist.
        List<ExpNode> currList = currExpList.getNodes();
        if (currList.size() == 0) {
            throw new IllegalArgumentException("the size of the currExpList should be greater than zero");
        }

        // A single-child list collapses to that child with no operator node. For example,
        // AND[c1=2] becomes the bare operand c1=2, and AND[OR[a,b]] becomes the tree of OR[a,b].
        if (currList.size() == 1) {
            if (currList.get(0) instanceof ExpValue) {
                return ((ExpValue) currList.get(0)).getAsRetOperand();
            } else if (currList.get(0) instanceof ExpList) {
                return buildTree((ExpList) currList.get(0));
            }
        }

        // chain of operators: each holds one item on the left and the rest of the list on the right
        RetOperator rootNode = new RetOperator(currExpList.getOperator());
        // currOper walks down the right spine of the chain, one new operator per item, except for
        // the last two items, which share the deepest operator.
        RetOperator currOper = rootNode;
        for (int i = 0; i < currList.size(); i++) {
            ExpNode currNode = currList.get(i);
            // Trace for AND[a,b,c]: at i=0, a goes left, and because 0 < 1 a new AND node becomes
            // the right child. At i=1, b goes left of that node, and no further node is made. At
            // i=2, c goes right. The result is AND(a, AND(b, c)). For [a,b] the result is simply
            // AND(a, b).
            if (i < (currList.size() - 1)) {
                if (currNode instanceof ExpValue) {
                    currOper.setLeft(((ExpValue) currNode).getAsRetOperand());
                } else if (currNode instanceof ExpList) {
                    currOper.setLeft(buildTree((ExpList) currNode));
                }

                // A new operator is made only while at least two items follow the current one, so
                // the deepest operator gets both its left item and the final item as its right.
                if (i < (currList.size() - 2)) {
                    // Each link repeats the operator of the list, copied from the node above.
                    RetOperator temp = new RetOperator(currOper.getOperator());
                    currOper.setRight(temp);
                    currOper = temp;
                }
            } else { // final item in the list

                // The last item always becomes the right child of the deepest operator, which
                // completes the chain.
                if (currNode instanceof ExpValue) {
                    currOper.setRight(((ExpValue) currNode).getAsRetOperand());
                } else if (currNode instanceof ExpList) {
                    currOper.setRight(buildTree((ExpList) currNode));
                }
            }
        }
        return rootNode;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public boolean hasCriteria() {
        // This check accepts a null list, unlike isEmpty.
        if (this.nodes == null) {
            return false;
        }
        return this.nodes.size() > 0;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public boolean isEmpty() {
        // This throws NullPointerException when nodes is null. Use hasCriteria when that can
        // happen.
        return nodes.isEmpty();
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    @Override
    public ExpList clone() {

        // Each child is cloned deeply through its own clone. nodeId and the dates are not carried
        // over, because the two-argument constructor is used. A null node list yields a clone
        // whose list is also null.
        List<ExpNode> nodesClone = new ArrayList<ExpNode>();
        if (this.nodes == null) {
            return new ExpList(this.operator, null);
        }
        for (ExpNode node : this.nodes) {
            nodesClone.add(node.clone());
        }
        return new ExpList(this.operator, nodesClone);
    }
}
