/*
 * Binary tree node with left, right and parent links, an id and create and update dates; the child
 * setters keep the parent link in step, while setParent changes only this node's own link.
 */
package com.ericsson.cms.criteria.ret;

import java.util.Date;

public class RetNode
{
	private Integer nodeId;
	public RetNode left;
	public RetNode right;
	public RetNode parent;
	private Date createDate;
	private Date updateDate;

	protected RetNode()
	{
	}

	public RetNode getLeft()
	{
		return left;
	}

	/**
	 * Points the new child's parent at this node; passing null clears the link but leaves the old
	 * child's parent as it was.
	 */
	public void setLeft(RetNode left)
	{
		if (left != null)
		{
			left.parent = this;
		}
		this.left = left;
	}

	public RetNode getRight()
	{
		return right;
	}

	public void setRight(RetNode right)
	{
		if (right != null)
		{
			right.parent = this;
		}
		this.right = right;
	}

	public RetNode getParent()
	{
		return parent;
	}

	public void setParent(RetNode parent)
	{
		this.parent = parent;
	}

	public void setNodeId(Integer nodeId)
	{
		this.nodeId = nodeId;
	}

	public Integer getNodeId()
	{
		return nodeId;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setUpdateDate(Date date)
	{
		updateDate = date;
	}

	public Date getUpdateDate()
	{
		return updateDate;
	}

	/**
	 * True only when both child links are null.
	 */
	public boolean isLeaf()
	{
		return (left == null && right == null);
	}
}
