package com.ericsson.cms.mediafirst.adaptor;

/**
 * The property names shared by Subscription and Package objects.
 */
public enum PackageOrSubsProperties {
	
	ID("id"),
	NAME("name"),
	DESCRIPTION("description"),
	CULTURE("culture"),
	ISADULT("isAdult"),
	NETWORKID("networkId");
	   
	private String property;	
	   
	PackageOrSubsProperties(String property) {		
		this.property = property;
	}
	   
	/**
	 * Returns the JSON property name, which differs in case from the constant name, for example
	 * ISADULT gives "isAdult".
	 */
	public String value() {
		return property;
	}
}
