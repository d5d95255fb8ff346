/*
 * Names the three normalization actions, with toString giving each one's capitalized label instead
 * of its constant name.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum EPGNormalizationActionEnum {

	UPDATE("Update"), DELETE("Delete"), INSERT("Insert");
	
	private String text;
	
	private EPGNormalizationActionEnum(String text){
		this.text = text;
	}
	
	public String toString(){
		return text;
	}
}
