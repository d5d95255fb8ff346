/*
 * Reply that wraps a single string, null until it is set; setValue returns this for chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

public class StringResult implements Result
{
    private String value;

    public StringResult()
    {
    }

    public StringResult(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public StringResult setValue(String value)
    {
        this.value = value;
        return this;
    }
}
