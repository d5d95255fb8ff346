/*
 * FieldValue typed to String; its toString returns the text itself, or "null" for none.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/** A string field value. */
public class StringFieldValue extends FieldValue<String>
{
    private static final long serialVersionUID = 1L;

    public StringFieldValue(String value)
    {
        super(value);
    }
}
