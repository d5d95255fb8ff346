package com.ericsson.cms.epgmgmt.custom.rule.context;

import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of one custom rule offered by a rule jar (read from its custom-rule-definitions.js):
 * the global name it is registered under, the class that runs it, its display name, description,
 * rule type (a {@link CustomRuleType} name) and its parameters with their defaults.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomRuleMetaData {

    private String globalName;
    private String ruleClass;
    private String displayName;
    private String description;
    private String ruleType;
    private List<Parameter> parameters = new ArrayList<Parameter>();

    public String getGlobalName() {
        return globalName;
    }

    public void setGlobalName(String globalName) {
        this.globalName = globalName;
    }

    public String getRuleClass() {
        return ruleClass;
    }

    public void setRuleClass(String ruleClass) {
        this.ruleClass = ruleClass;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        return "CustomRuleMetaData[globalName=" + globalName + ", ruleClass=" + ruleClass + ", ruleType=" + ruleType
                + ", parameters=" + parameters + "]";
    }
}
