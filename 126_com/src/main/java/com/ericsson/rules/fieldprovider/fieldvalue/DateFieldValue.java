/*
 * FieldValue typed to java.util.Date; the Date given is stored itself, not copied, so later
 * changes to it show through.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/** A date field value. */
public class DateFieldValue extends FieldValue<java.util.Date>
{
    private static final long serialVersionUID = 1L;

    public DateFieldValue(java.util.Date value)
    {
        super(value);
    }
}
