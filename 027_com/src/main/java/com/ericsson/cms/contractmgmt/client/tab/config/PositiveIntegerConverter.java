package com.ericsson.cms.contractmgmt.client.tab.config;

import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Converts the text of a box to a positive whole number (0 up to the maximum, when one is given);
 * empty text is no value.
 */
public class PositiveIntegerConverter implements IValueConverter<Integer> {

    private final int maxValue;

    public PositiveIntegerConverter() {
        this(Integer.MAX_VALUE);
    }

    public PositiveIntegerConverter(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public Integer getTypedValue(String value) throws ValueFormatException {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        int number;
        try {
            number = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ValueFormatException("Not a whole number: " + value);
        }
        if (number < 0 || number > maxValue) {
            throw new ValueFormatException("Not between 0 and " + maxValue + ": " + value);
        }
        return Integer.valueOf(number);
    }

    @Override
    public String getStringValue(Integer typedValue) {
        return typedValue == null ? "" : typedValue.toString();
    }
}
