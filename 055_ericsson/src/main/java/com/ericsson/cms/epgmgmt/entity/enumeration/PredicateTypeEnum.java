package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * The constants have no display text, so toString gives the bare names such as LOGONLY.
 */
public enum PredicateTypeEnum {
	// Available Predicate Types
	LOGONLY, UPDATE, INSERT, DELETE

}
