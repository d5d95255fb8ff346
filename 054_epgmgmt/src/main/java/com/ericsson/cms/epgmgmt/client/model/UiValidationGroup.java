package com.ericsson.cms.epgmgmt.client.model;

import java.util.List;

/**
 * A validation rule group: its rules and whether it applies to every provider.
 */
public class UiValidationGroup extends UiRuleGroup
{
    private boolean global;
    private List<UiValidationRule> rules;

    public boolean isGlobal()
    {
        return global;
    }

    public void setGlobal(boolean global)
    {
        this.global = global;
    }

    public List<UiValidationRule> getRules()
    {
        return rules;
    }

    public void setRules(List<UiValidationRule> rules)
    {
        this.rules = rules;
    }
}
