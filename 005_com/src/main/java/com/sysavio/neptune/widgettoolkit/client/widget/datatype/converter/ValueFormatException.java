package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * A text is not a value of the converter's type.
 */
public class ValueFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValueFormatException(String message) {
        super(message);
    }
}
