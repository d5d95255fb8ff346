/*
 * Two endpoint schemes whose toString gives the capitalised label, such as "Ftp".
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum EndpointSchemeEnum {
	ftp("Ftp"),
	file("File");

	private String text;
	
	private EndpointSchemeEnum(String text) {	  
		this.text = text;
	}
	
	@Override
	public String toString() {
		return text;
	}
}
