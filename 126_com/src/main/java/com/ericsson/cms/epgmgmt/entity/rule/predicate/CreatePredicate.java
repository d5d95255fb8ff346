/*
 * Change-causing predicate that holds no state; its entity mapping and literal value are always
 * null.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

public class CreatePredicate extends ChangeCausingPredicate {

	private static final long serialVersionUID = 2923837791289695289L;

	@Override
	public EntityMapping getEntityMapping() {
		return null;
	}
	@Override
	public String getLiteralValue() {
		return null;
	}
}
