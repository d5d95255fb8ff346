package com.ericsson.cms.epgmgmt.custom.rule.param;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A named, typed parameter of a custom rule: its value (the default until one is bound), a
 * description and the message shown when the value does not validate. Subclasses give the value
 * type and the check. Stored as JSON with the concrete class named, so a stored list reads back
 * into the same subclasses.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Parameter {

    protected String name;
    protected Object value;
    protected String description;
    protected String errorMsg;
    protected Boolean isNullable;

    public Parameter() {
    }

    public Parameter(String name, Object defaultVal, String desc, String errMessage) {
        this.name = name;
        this.value = defaultVal;
        this.description = desc;
        this.errorMsg = errMessage;
    }

    /**
     * @return true when the bound value is acceptable for this parameter
     */
    @JsonIgnore
    public abstract boolean validate();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Boolean getIsNullable() {
        return isNullable;
    }

    public void setIsNullable(Boolean isNullable) {
        this.isNullable = isNullable;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[name=" + name + ", value=" + value + "]";
    }
}
