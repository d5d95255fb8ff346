package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * Whole numbers (as Long). Blank text is no value (null); surrounding blanks are ignored.
 */
public class IntegerConverter implements IValueConverter<Long> {

    @Override
    public Long getTypedValue(String value) throws ValueFormatException {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            return Long.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            throw new ValueFormatException("Not a whole number: " + value);
        }
    }

    @Override
    public String getStringValue(Long typedValue) {
        return typedValue == null ? "" : typedValue.toString();
    }
}
