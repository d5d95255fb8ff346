/*
 * An Integer-valued Parameter checked against an inclusive range, which defaults to the full int
 * range.
 */
package com.ericsson.cms.epgmgmt.custom.rule.param;

/**
 * This class defines an integer parameter. Both minValue and maxValue are
 * specified to define the valid range.
 */
public class IntegerParameter extends Parameter {
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    public IntegerParameter() {

    }

    public IntegerParameter(String name, Integer defaultVal, String desc,
            String errorMsg) {
        // Without explicit bounds, every Integer value validates.
        this(name, defaultVal, Integer.MIN_VALUE, Integer.MAX_VALUE, desc,
                errorMsg);
    }

    public IntegerParameter(String name, Integer defaultVal, int minValue,
            int maxValue, String desc, String errorMsg) {
        super(name, defaultVal, desc, errorMsg);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Integer getValue() {
        return (Integer) value;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public boolean validate() {
        if (value == null) {
            return true;
        }
        // Unboxes and compares inclusively: a range of 1 to 10 accepts 1 and 10 and rejects 0 and
        // 11. If minValue exceeds maxValue, only null passes; a non-Integer value throws
        // ClassCastException.
        int intVal = (Integer) value;
        return (intVal >= minValue && intVal <= maxValue);
    }
}
