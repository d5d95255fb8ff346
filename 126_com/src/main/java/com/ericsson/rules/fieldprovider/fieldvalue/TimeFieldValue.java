/*
 * Wraps a time-of-day string, accepting only the two-digit hh:mm:ss form and rejecting all other
 * input at construction.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

public class TimeFieldValue extends FieldValue<String> 
{
    public TimeFieldValue(String value) throws IllegalArgumentException {
        super();
        // The pattern must match the whole string, so "7:05:00" fails; digit ranges are not
        // checked.
        if (value != null && value.matches("\\d\\d:\\d\\d:\\d\\d")) {        
            super.setValue(value);
        } else {
            throw new IllegalArgumentException("value should be of format hh:mm:ss but is " + value);
        }
    }

}
