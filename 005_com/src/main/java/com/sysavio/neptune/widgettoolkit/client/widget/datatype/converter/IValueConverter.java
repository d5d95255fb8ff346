package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * Turns the text of an input into a typed value and back.
 */
public interface IValueConverter<T> {

    /**
     * @throws ValueFormatException when the text is no value of the type
     */
    T getTypedValue(String value) throws ValueFormatException;

    String getStringValue(T typedValue);
}
