package com.ericsson.cms.criteria.ret;

/**
 * An inner node of a criteria tree: joins its left and right sub-trees with a logical operator
 * ("AND" or "OR", as ExpList names them).
 */
public class RetOperator extends RetNode
{
	private String operator;

	public RetOperator()
	{
	}

	public RetOperator(String operator)
	{
		this.operator = operator;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	@Override
	public String toString()
	{
		return "(" + getLeft() + " " + operator + " " + getRight() + ")";
	}
}
