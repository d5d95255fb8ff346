/*
 * Enumerates the predicate kinds LOGONLY, UPDATE, INSERT and DELETE, carrying no data beyond their
 * names.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum PredicateTypeEnum {
	LOGONLY, UPDATE, INSERT, DELETE;
}
