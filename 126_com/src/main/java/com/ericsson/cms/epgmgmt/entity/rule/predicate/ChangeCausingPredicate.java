/*
 * Abstract predicate base whose subclasses supply an entity mapping and a literal value.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

public abstract class ChangeCausingPredicate extends Predicate{

	private static final long serialVersionUID = 1L;

	public abstract EntityMapping getEntityMapping();
	public abstract String getLiteralValue();
}
