/*
 * A String-valued Parameter whose only check is that its length does not exceed maxLen, which is
 * unlimited by default.
 */
package com.ericsson.cms.epgmgmt.custom.rule.param;

/**
 * This class defines string parameter value type. It only supports the
 * validation of maximum string length.
 */
public class StringParameter extends Parameter {
    private int maxLen = Integer.MAX_VALUE;

    public StringParameter() {

    }

    public StringParameter(String name, Object defaultVal, String desc,
            String errMessage) {
        this(name, defaultVal, Integer.MAX_VALUE, desc, errMessage);
    }

    public StringParameter(String name, Object defaultVal, int maxLen,
            String desc, String errMessage) {
        super(name, defaultVal, desc, errMessage);
        this.maxLen = maxLen;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public String getValue() {
        return (String) value;
    }

    @Override
    public boolean validate() {
        if (value == null) {
            return true;
        }
        // String.length counts UTF-16 chars; a string of exactly maxLen chars passes, and a
        // non-String value throws ClassCastException.
        String val = (String) value;
        return val.length() <= maxLen;
    }
}
