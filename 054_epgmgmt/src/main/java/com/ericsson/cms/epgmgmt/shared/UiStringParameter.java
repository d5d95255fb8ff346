/*
 * String parameter with a maximum length. validate treats a null or blank value as missing and
 * otherwise checks the trimmed length.
 */
package com.ericsson.cms.epgmgmt.shared;

public class UiStringParameter extends UiParameter
{
    private String value;
    private int maxLen = Integer.MAX_VALUE;

    public UiStringParameter()
    {
    }

    public UiStringParameter(String name, String defaultVal, String desc, String errMessage)
    {
        // Integer.MAX_VALUE as the limit means any length passes.
        this(name, defaultVal, Integer.MAX_VALUE, desc, errMessage);
    }

    public UiStringParameter(String name, String defaultVal, int maxLen, String desc, String errMessage)
    {
        super(name, desc, errMessage);
        this.value = defaultVal;
        this.maxLen = maxLen;
    }

    public int getMaxLength()
    {
        return maxLen;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLen = maxLength;
    }

    @Override
    public boolean validate()
    {
        if (value == null)
        {
            return isNullable;
        }

        // validate stores the trimmed value back, so getValue returns the trimmed text after any
        // validate call.
        value = value.trim();
        int len = value.length();
        // A blank string such as "   " trims to length 0 and is judged like null.
        if (len == 0)
        {
            return isNullable;
        }

        // The length is checked after trimming. With maxLen 3, "  abc " becomes "abc" with length
        // 3 and passes, while "abcd" fails.
        return value.length() <= maxLen;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    @Override
    public void setValue(String valStr)
    {
        this.value = valStr;
    }
}
