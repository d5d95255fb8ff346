/*
 * Defines the email alert levels, each holding a display text equal to its constant name, which
 * toString returns; camelCaseStyle rewrites the constant name in upper camel form.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

import com.google.common.base.CaseFormat;

/**
 * Email alert levels: ALL, INFO, WARNING, ERROR, CRITICAL and ABORT.
 */
public enum EmailAlertLevelEnum {

    ALL ("ALL"),
    INFO ("INFO"),        
    WARNING ("WARNING"),             
    ERROR ("ERROR"),    
    CRITICAL ("CRITICAL"), 
    ABORT ("ABORT");

    private String text;

    EmailAlertLevelEnum(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
    
    public String camelCaseStyle() {
      // Guava turns the upper underscore name into upper camel case, so WARNING becomes Warning
      // and ABORT becomes Abort.
      return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, this.name());
    }
}
