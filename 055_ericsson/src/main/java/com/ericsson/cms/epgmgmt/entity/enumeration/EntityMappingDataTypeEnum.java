/*
 * Data types an entity mapping can carry; Clause switches on them to format SQL values, and
 * toString returns the label.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

/*
 * EPG Management DataType for Entity Mapping Feature
 */

public enum EntityMappingDataTypeEnum {

	String("String"),
	Int("Int"),
	DateTime("DateTime"),
	Boolean("Boolean");

	private String text;

	private EntityMappingDataTypeEnum(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}


}
