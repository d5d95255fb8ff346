/*
 * Severity levels for rule errors, each shown by toString as its capitalized word.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum RuleErrorLevelEnum {
    INFO("Info"),
    WARNING("Warning"),
    ABORT("Abort");

    private String text;
    
    RuleErrorLevelEnum(String text) {
        this.text = text;
    }
    
    @Override 
    public String toString() {
        return this.text;
    }
}
