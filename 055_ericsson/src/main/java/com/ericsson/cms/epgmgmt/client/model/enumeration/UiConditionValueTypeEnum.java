/*
 * Has two constants, value and mappedField, with no data beyond their names.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum UiConditionValueTypeEnum {
	
	value, mappedField;
	
}
