/*
 * Carries one long as an action's result; the tests use it for a new task's id and for the
 * server's time in milliseconds.
 */
package com.ericsson.cms.epgmgmt.shared;

public class LongResult implements Result
{
    private long value;

    public LongResult()
    {
    }

    public LongResult(long value)
    {
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    public void setValue(long value)
    {
        this.value = value;
    }
}
