/*
 * FieldValue typed to Boolean; the constructor passes its value, null included, up to FieldValue.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/** A boolean field value. */
public class BooleanFieldValue extends FieldValue<Boolean>
{
    private static final long serialVersionUID = 1L;

    public BooleanFieldValue(Boolean value)
    {
        super(value);
    }
}
