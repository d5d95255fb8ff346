/*
 * Tree node holding one Predicate; toString hands off to that predicate, so it throws a
 * NullPointerException while none is set.
 */
package com.ericsson.cms.criteria.ret;

import com.ericsson.cms.criteria.Predicate;

public class RetOperand extends RetNode
{
	private Predicate predicate;

	public RetOperand()
	{
	}

	public RetOperand(Predicate predicate)
	{
		setPredicate(predicate);
	}

	@Override
	public String toString()
	{
		return getPredicate().toString();
	}

	public void setPredicate(Predicate predicate)
	{
		this.predicate = predicate;
	}

	public Predicate getPredicate()
	{
		return predicate;
	}
}
