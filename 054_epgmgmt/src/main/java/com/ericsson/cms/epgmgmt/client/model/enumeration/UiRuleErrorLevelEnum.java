/*
 * Severity levels a rule violation can raise (Info, Warning or Abort), each with display text
 * equal to its name and a localization key for translated labels.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UiRuleErrorLevelEnum implements IsSerializable {
    Info("Info", "epgRuleErrorInfo"), 
    Warning("Warning", "epgRuleErrorWarning"), 
    Abort("Abort", "epgRuleErrorAbort");
    
    public String toString() {
        return this.text;
    }
    
    public String getLocalizeKey() {
        return this.localizeKey;
    }
       
    UiRuleErrorLevelEnum(String text, String key) {
        this.text = text;
        this.localizeKey = key;
    }

    private String text;
    
    private String localizeKey;
}
