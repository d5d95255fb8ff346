/*
 * FieldValue typed to Float; the constructor passes the boxed value, possibly null, up.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/** A float field value. */
public class FloatFieldValue extends FieldValue<Float>
{
    private static final long serialVersionUID = 1L;

    public FloatFieldValue(Float value)
    {
        super(value);
    }
}
