package com.ericsson.cms.epgmgmt.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A parameter of a custom rule as the rule screens edit it: its name, description, the message
 * shown when its value is not valid, and whether it may be left empty. The subclasses hold the
 * typed value and check it.
 */
public abstract class UiParameter implements IsSerializable
{
    protected String name;
    protected String description;
    protected String errorMsg;
    protected boolean isNullable;

    public UiParameter()
    {
    }

    public UiParameter(String name, String description, String errorMsg)
    {
        this.name = name;
        this.description = description;
        this.errorMsg = errorMsg;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public boolean isNullable()
    {
        return isNullable;
    }

    public void setNullable(boolean nullable)
    {
        this.isNullable = nullable;
    }

    public abstract Object getValue();

    /**
     * Sets the value from its text form.
     */
    public abstract void setValue(String value);

    /**
     * True when the value may be used: set and within its limits, or missing where allowed.
     */
    public abstract boolean validate();
}
