/*
 * Serializable holder of one typed value, which may be null: subclasses fix T and hand the value
 * to the protected constructor. toString gives String.valueOf of the value, so a null value prints
 * as "null".
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

import java.io.Serializable;

/** A typed value a field provider gives for a rule field. */
public abstract class FieldValue<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private T value;

    protected FieldValue()
    {
    }

    protected FieldValue(T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    protected void setValue(T value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
