/*
 * Passes text through unchanged in both directions, so it never throws ValueFormatException and
 * blank text stays blank instead of turning into null.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * Text as is; null stays null.
 */
public class StringConverter implements IValueConverter<String> {

    @Override
    public String getTypedValue(String value) {
        return value;
    }

    @Override
    public String getStringValue(String typedValue) {
        return typedValue;
    }
}
