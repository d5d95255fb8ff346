package com.sysavio.cms.rules.customrules;

import java.io.Serializable;

/**
 * A parameter that a custom rule takes: its name (the key of the value in the map the rule is run
 * with), the name shown to users, and its data type.
 */
public class CustomRuleParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ParameterDataType {
        STRING, BOOLEAN
    }

    private final String name;
    private final String displayName;
    private final ParameterDataType dataType;

    public CustomRuleParameter(String name, String displayName, ParameterDataType dataType) {
        this.name = name;
        this.displayName = displayName;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ParameterDataType getDataType() {
        return dataType;
    }
}
