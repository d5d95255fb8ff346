package com.sysavio.marvin.udt;

import java.io.Serializable;

/**
 * A rule set named without its rules: its id, its name and the name of the package (rule
 * category, e.g. "TARGETING") it belongs to.
 */
public class ShallowRuleSet implements Serializable {

    private static final long serialVersionUID = 1L;

    public Integer ruleSetId;
    public String ruleName;
    public String packageName;

    public ShallowRuleSet() {
    }

    public ShallowRuleSet(Integer ruleSetId, String ruleName, String packageName) {
        this.ruleSetId = ruleSetId;
        this.ruleName = ruleName;
        this.packageName = packageName;
    }

    public Integer getRuleSetId() {
        return ruleSetId;
    }
}
