/*
 * Defines two endpoint authentication modes with their stored strings; getEnumByValue matches
 * exactly and returns null otherwise.
 */
package com.ericsson.cms.epgmgmt.entity;

public enum EndpointAuthType {
	ByPass("ByPass"), ByKey("ByKey");

	private String type;

	EndpointAuthType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type;
	}
	
	public static EndpointAuthType getEnumByValue(String value) {
		for (EndpointAuthType e : EndpointAuthType.values()) {
			if (e.type.equals(value))
				return e;
		}
		
		return null;
	}
}
