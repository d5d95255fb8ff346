/*
 * Three sources a route update may come from; toString returns labels such as "Database".
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum RouteUpdatedByEnum {
	SYSTEM("System"),
	FRAMEWORK("Framework"),
	DATABASE("Database");
	
	private String text;

	private RouteUpdatedByEnum(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
