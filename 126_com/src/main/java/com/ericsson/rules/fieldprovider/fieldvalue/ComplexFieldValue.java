package com.ericsson.rules.fieldprovider.fieldvalue;

/** A complex (structured) field value, kept as its text form. */
public class ComplexFieldValue extends FieldValue<String>
{
    private static final long serialVersionUID = 1L;

    public ComplexFieldValue(String value)
    {
        super(value);
    }
}
