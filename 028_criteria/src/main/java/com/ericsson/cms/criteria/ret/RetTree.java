package com.ericsson.cms.criteria.ret;

import com.ericsson.cms.criteria.Predicate;

import java.util.Date;

/**
 * This class is used to generate and persist a criteria definition can also be stored in a tree like record.The need of this object
 * is to have a union of separate criteria translated to one object
 */
public class RetTree
{

	private String treeName;
	private RetNode root;
	private Date createDate;
	private Date updateDate;

	public RetTree()
	{
	}

	public static RetTree createTree()
	{
		return new RetTree();
	}

	/**
	 * Create an Empty Tree with a specified tree name
	 *
	 * @param treeName
	 */
	public RetTree(String treeName)
	{
		this.treeName = treeName;
	}

	/**
	 * Creates a tree with an initial root node.
	 *
	 * @param root
	 */
	public RetTree(RetNode root)
	{
		this.root = root;
	}

	/**
	 * Gets the name of the tree.
	 *
	 * @return treeName
	 */
	public String getTreeName()
	{
		return treeName;
	}

	/**
	 * Returns the root node of the tree
	 *
	 * @return root node
	 */
	public RetNode getRoot()
	{
		return root;
	}

	public void setRoot(RetNode root)
	{
		this.root = root;
	}

	public void setTreeName(String treeName)
	{
		this.treeName = treeName;
	}

	/**
	 * Sets the predicate of the root operand of the tree
	 *
	 * @param p
	 */
	public void setRootPredicate(Predicate p)
	{
		// Replaces the whole tree with a single operand, discarding any previous root.
		root = new RetOperand(p);
	}

	public static RetNode createBinaryExpression(RetOperator operator, Predicate op1, Predicate op2) throws RetTreeException
	{
		// The operator's existing children are replaced by two new operand leaves.
		operator.setLeft(new RetOperand(op1));
		operator.setRight(new RetOperand(op2));
		return operator;
	}

	public static void createUnaryExpression(RetOperator operator, Predicate op1) throws RetTreeException
	{

	}

	/**
	 * Appends a Expression to the end of the given criteria
	 *
	 * @param operator
	 * @param predicate
	 * @throws RetTreeException
	 */
	public void appendExpression(RetOperator operator, Predicate predicate) throws RetTreeException
	{
		// Appending requires an existing root, for example one set through setRootPredicate.
		if (root == null)
		{
			throw new RetTreeException();
		}
		else
		{
			// navigate to last expression in list
			RetNode crit = this.root;
			// Follows right links from the root, because each append puts the newest operator on
			// the rightmost path.
			while (crit.right != null)
			{
				crit = crit.right;
			}

			// The parent is read before the operator takes over crit, since setLeft will change
			// crit.parent.
			RetNode parent = crit.parent;
			// the last expression is the root itself, so the operator becomes the new root
			if (parent == null)
			{
				root = operator;
			}
			else
			{
				parent.setRight(operator);
			}
			// Example: appending AND q to a root P gives AND(P, q), and appending OR r then gives
			// AND(P, OR(q, r)).
			operator.setLeft(crit);
			operator.setRight(new RetOperand(predicate));
		}
	}

	/**
	 * returns true if this tree has a criteria expression otherwise false if it does not
	 */
	public boolean hasCriteria()
	{
		if (root != null)
			return true;
		return false;
	}

	/**
	 * In-order walk of the tree: left subtree, then the node, then the right subtree; node must
	 * not be null.
	 */
	private String printTree(String buffer, RetNode node)
	{
		buffer = "";

		if (node.left != null)
		{
			buffer += printTree(buffer, node.left);
		}

		buffer += node.toString();

		if (node.right != null)
		{
			buffer += printTree(buffer, node.right);
		}

		return buffer;
	}

	public String toString()
	{
		String buffer = "";
		// A tree with no root gives empty text, since printTree needs a node.
		System.out.println(root);
		if (root != null)
			buffer += printTree(buffer, root);
		return buffer;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setUpdateDate(Date updateDate)
	{
		this.updateDate = updateDate;
	}

	public Date getUpdateDate()
	{
		return updateDate;
	}
}
