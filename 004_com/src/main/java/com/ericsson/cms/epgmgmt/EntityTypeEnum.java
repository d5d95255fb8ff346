/*
 * Two entity kinds whose toString returns a stored label, equal here to each constant's own name.
 */
package com.ericsson.cms.epgmgmt;

public enum EntityTypeEnum {
	Station("Station"), 
	Program("Program");
	private String text;
	   
    EntityTypeEnum(String text) {
        this.text = text;
    }
    
    @Override
    public String toString() {
        return this.text;
    }
}
