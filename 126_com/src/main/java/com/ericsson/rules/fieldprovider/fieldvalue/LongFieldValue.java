/*
 * FieldValue typed to Long; the constructor passes the boxed value, possibly null, up.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/** A long field value. */
public class LongFieldValue extends FieldValue<Long>
{
    private static final long serialVersionUID = 1L;

    public LongFieldValue(Long value)
    {
        super(value);
    }
}
