/*
 * Integer parameter with an inclusive range. setValue parses text into the value, and validate
 * accepts null only when the parameter is nullable.
 */
package com.ericsson.cms.epgmgmt.shared;

public class UiIntegerParameter extends UiParameter
{

    private Integer value;
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    public UiIntegerParameter()
    {
    }

    public UiIntegerParameter(String name, Integer defaultVal, String desc, String errorMsg)
    {
        // Uses the full int range, so any non-null value passes validate.
        this(name, defaultVal, Integer.MIN_VALUE, Integer.MAX_VALUE, desc, errorMsg);
    }

    public UiIntegerParameter(String name, Integer defaultVal, int minValue, int maxValue, String desc, String errorMsg)
    {
        super(name, desc, errorMsg);
        this.value = defaultVal;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getMinValue()
    {
        return minValue;
    }

    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    }

    @Override
    public boolean validate()
    {
        if (value == null)
        {
            return isNullable;
        }

        // Both ends are inclusive. With min 1 and max 10, the value 10 passes and 11 fails. If min
        // is above max, every non-null value fails.
        return value >= minValue && value <= maxValue;
    }

    @Override
    public Integer getValue()
    {
        return value;
    }

    @Override
    public void setValue(String valStr)
    {
        try
        {
            // Text that does not parse, such as "abc", " 5" with a space, or null, leaves the
            // value null, and validate then returns isNullable.
            value = Integer.parseInt(valStr);
        } catch (NumberFormatException e)
        {
            value = null;
        }
    }

}
