/*
 * Change-causing predicate with no state of its own, returning null for both the entity mapping
 * and the literal value.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

public class DeletePredicate extends ChangeCausingPredicate {

	private static final long serialVersionUID = 2838731209633716053L;

	@Override
	public EntityMapping getEntityMapping() {
		return null;
	}
	@Override
	public String getLiteralValue() {
		return null;
	}
}
