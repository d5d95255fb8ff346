/*
 * Mutable holder for a list of CustomRuleMetaData; the list is stored and returned by reference.
 */
package com.ericsson.cms.epgmgmt.custom.rule.context;

import java.util.List;

public class CustomRuleMetaDataWrapper {
    private List<CustomRuleMetaData> ruleMetaData;

    public List<CustomRuleMetaData> getRuleMetaData() {
        return ruleMetaData;
    }

    public void setRuleMetaData(List<CustomRuleMetaData> ruleMetaData) {
        this.ruleMetaData = ruleMetaData;
    }
}
