/*
 * An AND/OR group of expression nodes that can be serialized, turned into a binary RetTree,
 * deep-copied and compared for changes. buildTree walks the node list recursively. ExpValue
 * children become RetOperand leaves and nested ExpList children become subtrees, so a list of n
 * nodes becomes a right-leaning chain of n-1 RetOperator nodes that all carry this list's
 * operator. hasChanges hands the operator and node list to ChangesBuilder, which calls each
 * child's own hasChanges in turn. Constructors that take an operator pass it through setOperator,
 * so they accept only AND or OR.
 */
package com.ericsson.cms.criteria;

import com.ericsson.cms.criteria.ret.RetNode;
import com.ericsson.cms.criteria.ret.RetOperator;
import com.ericsson.cms.criteria.ret.RetTree;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "expList")
public class ExpList extends ExpNode {

    private static final long serialVersionUID = -58138914851857917L;

    public static final String AND = "AND";
    public static final String OR = "OR";

    protected String operator;

    /**
     * May become null through setNodes or the list-taking constructors; hasCriteria and clone
     * check for null, while isEmpty, addItem and buildTree would throw NullPointerException.
     */
    protected List<ExpNode> nodes;

    /* Required constructors */

    public ExpList() {
        // Starts with an empty mutable list and AND, so addItem can be called straight away.
        this.nodes = new ArrayList<ExpNode>();
        this.operator = AND;
    }

    public ExpList(String operator, List<ExpNode> nodes) {
            // The caller's list is stored by reference, so the caller's later changes to it show
            // up in this node.
            this.nodes = nodes;
            setOperator(operator);
    }

    public ExpList(Integer nodeId, String operator, Date createDate, Date updateDate, List<ExpNode> nodes) {
        super(nodeId, createDate, updateDate);
        this.nodes = nodes;
        setOperator(operator);
    }

    public ExpList(String operator) {
        // If setOperator throws, construction fails before nodes is assigned.
        setOperator(operator);
        this.nodes = new ArrayList<ExpNode>();
    }

    /**
     * Set ExpList nodes. A list of ExpNode nodes.
     *
     * @param nodes
     */
    public void setNodes(List<ExpNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * Get the ExpList nodes. A list of ExpNode objects
     *
     * @return
     */
    @XmlElementWrapper(name = "nodes")
    @XmlElement(name = "node", nillable = true)
    public List<ExpNode> getNodes() {
        return this.nodes;
    }

    /**
     * Set the operator, AND or OR
     *
     * @param operator
     */
    public void setOperator(String operator) {
        // The comparison is case-sensitive, so "and" is rejected, and a null operator throws
        // NullPointerException from equals instead of IllegalArgumentException.
        if (operator.equals(AND) || operator.equals(OR)) {
            this.operator = operator;
        } else {
            throw new IllegalArgumentException(
                    "Operator should be \"AND\" or \"OR\" the value passed in was: " + operator);
        }
    }

    /**
     * Get the operator, AND or OR
     *
     * @return
     */
    @XmlElement(nillable = true)
    public String getOperator() {
        return this.operator;
    }

    @JsonIgnore
    public String getSqlOperator() {
        // AND gives " and " with a space on each side, and any other operator gives " or ".
        return this.getOperator().equals(ExpList.AND) ? " and " : " or ";
    }

    public void addItem(ExpNode node) {
        this.nodes.add(node);
    }

    @Override
    @JsonIgnore
    public RetTree getAsOptimizedTree() {
        RetTree tree = new RetTree();
        // Throws IllegalArgumentException if this list, or any nested list, is empty.
        tree.setRoot(this.buildTree(this));
        return tree;
    }

    /**
     * Build the tree that contain nested criteria
     *
     * @param currExpList
     */
    protected RetNode buildTree(final ExpList currExpList) {

        List<ExpNode> currList = currExpList.getNodes();
        // Also reached for each nested ExpList, so one empty child anywhere makes the whole
        // conversion fail.
        if (currList.isEmpty()) {
            throw new IllegalArgumentException("the size of the currExpList should be greater than zero");
        }

        // just to optimize the tree size when we have only one operand in the list.
        if (currList.size() == 1) {
            // With a single child, no operator node is made: an AND list holding only x becomes
            // just x's operand or subtree.
            if (currList.get(0) instanceof ExpValue) {
                return ((ExpValue)currList.get(0)).getAsRetOperand();
            }
            if (currList.get(0) instanceof ExpList) {
                return this.buildTree((ExpList) currList.get(0));
            }
        }


        // Worked example: OR over [a, b, c, d] gives OR(a, OR(b, OR(c, d))). At i=0 and i=1 the
        // node fills the left side and a new operator is chained on the right; at i=2 c fills the
        // left; at i=3 d fills the right.
        RetOperator rootNode = new RetOperator(currExpList.getOperator());
        RetOperator currOper = rootNode;

        for (int i = 0; i < currList.size(); ++i) {
            // All the if then else and all things done here to treat the last and last - 1 operands
            // as the rest will be left hand side operands treated in most of the nodes in the loop.
            ExpNode currNode = currList.get(i);
            if (i < currList.size() - 1) {
                if (currNode instanceof ExpValue) {
                    currOper.setLeft(((ExpValue)currNode).getAsRetOperand());
                }
                else if (currNode instanceof ExpList) {
                    currOper.setLeft(this.buildTree((ExpList) currNode));
                }
                // A new operator is chained only before the second-to-last node, which fills the
                // left side of the last operator; the final node takes its right side.
                if (i < currList.size() - 2) {
                    // Copies the current operator's value, so every link in the chain keeps the
                    // list's operator.
                    RetOperator temp = new RetOperator(currOper.getOperator());
                    currOper.setRight(temp);
                    currOper = temp;
                }
            } else {
                if (currNode instanceof ExpValue) {
                    currOper.setRight(((ExpValue)currNode).getAsRetOperand());
                }
                else if (currNode instanceof ExpList) {
                    currOper.setRight(this.buildTree((ExpList) currNode));
                }
            }
        }
        return rootNode;
    }

    public boolean hasCriteria() {
        // Returns false for both a null and an empty list.
        if (this.getNodes() == null) {
            return false;
        }
        else {
            return !this.getNodes().isEmpty();
        }
    }

    /**
     * @return true if the nodes list is empty.
     */
    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    @Override
    public ExpList clone() {
        // Each child is deep-copied through its own clone; nodeId, createDate and updateDate are
        // not carried over, and null nodes stay null.
        List<ExpNode> nodesClone = new ArrayList<>();
        if(this.nodes == null)
            return new ExpList(this.operator, null);
        for(ExpNode node : this.nodes)
            nodesClone.add(node.clone());
        return new ExpList(this.operator, nodesClone);
    }

    @Override
    public boolean hasChanges(ExpNode rootNode) {
        // Any other node type, or null, counts as changed.
        if(! (rootNode instanceof ExpList))
            return true;
        ExpList list = (ExpList) rootNode;
        // The operators are compared with equals. For the lists, ChangesBuilder treats null and
        // empty as equal and different sizes as changed; otherwise it compares elements pairwise
        // by class name and hasChanges. Ids and dates are ignored.
        return new ChangesBuilder().appendFields(getOperator(), list.getOperator())
                                    .appendFields(getNodes(), list.getNodes())
                                    .build();
    }

}
