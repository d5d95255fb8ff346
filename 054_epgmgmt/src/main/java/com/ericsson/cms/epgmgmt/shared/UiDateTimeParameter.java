/*
 * Timestamp parameter with optional earliest and latest bounds that validate checks. A bound left
 * null is skipped, and the value can only come from a constructor because the string setter
 * throws.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.sql.Timestamp;

public class UiDateTimeParameter extends UiParameter
{
    private Timestamp value;
    private Timestamp earliestTimestamp;
    private Timestamp latestTimestamp;

    public UiDateTimeParameter()
    {
    }

    public UiDateTimeParameter(String name, Timestamp defaultVal, String desc, String errMessage)
    {
        // Delegates with both bounds null, so only the null check applies in validate.
        this(name, defaultVal, null, null, desc, errMessage);
    }

    public UiDateTimeParameter(String name,
                               Timestamp defaultVal,
                               Timestamp minTimestamp,
                               Timestamp maxTimestamp,
                               String desc,
                               String errMessage)
    {
        super(name, desc, errMessage);
        this.value = defaultVal;
        this.earliestTimestamp = minTimestamp;
        this.latestTimestamp = maxTimestamp;
    }

    @Override
    public boolean validate()
    {
        // With no value, the result depends only on the inherited isNullable flag.
        if (value == null)
        {
            return isNullable;
        }

        // The bounds are inclusive, because before and after are strict. With earliest 10:00, a
        // value of exactly 10:00 passes, and 09:59 fails.
        if (earliestTimestamp != null)
        {
            if (value.before(earliestTimestamp))
            {
                return false;
            }
        }

        if (latestTimestamp != null)
        {
            if (value.after(latestTimestamp))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public Timestamp getValue()
    {
        return value;
    }

    @Override
    public void setValue(String valStr)
    {
        // No string parsing is offered, so every call throws UnsupportedOperationException and the
        // value stays as built.
        throw new UnsupportedOperationException();
    }
}
