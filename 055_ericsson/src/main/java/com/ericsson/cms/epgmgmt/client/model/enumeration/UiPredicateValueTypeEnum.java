/*
 * Chooses between LITERALVALUE and MAPPEDVALUE; UiUpdatePredicate keeps one as its
 * predicateValueType.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum UiPredicateValueTypeEnum {

	LITERALVALUE, MAPPEDVALUE;
}
