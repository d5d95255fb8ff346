package com.ericsson.cms.epgmgmt.client.widget;

import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Whole numbers (int) as the text of a list item or box; blank text is no number.
 */
public class IntegerConverter implements IValueConverter<Integer> {

    @Override
    public Integer getTypedValue(String value) throws ValueFormatException {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ValueFormatException("Not a whole number: " + value);
        }
    }

    @Override
    public String getStringValue(Integer typedValue) {
        return typedValue == null ? "" : typedValue.toString();
    }
}
