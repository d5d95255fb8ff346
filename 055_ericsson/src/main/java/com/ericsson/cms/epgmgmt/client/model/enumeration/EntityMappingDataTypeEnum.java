/*
 * Names the data types an entity mapping can hold; toString returns a label that equals each
 * constant's name.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum EntityMappingDataTypeEnum {

	String("String"), Int("Int"), DateTime("DateTime"), Boolean("Boolean");

	private String text;

	private EntityMappingDataTypeEnum(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
