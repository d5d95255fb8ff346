package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

import java.util.Date;

import com.google.gwt.i18n.shared.DateTimeFormat;

/**
 * Dates written in one pattern and read in another (both {@link DateTimeFormat} patterns). Blank
 * text is no value (null); text that does not match the read pattern entirely is refused.
 */
public class DateConverter implements IValueConverter<Date> {

    private final DateTimeFormat displayFormat;

    private final DateTimeFormat parseFormat;

    public DateConverter(String displayPattern, String parsePattern) {
        this.displayFormat = DateTimeFormat.getFormat(displayPattern);
        this.parseFormat = DateTimeFormat.getFormat(parsePattern);
    }

    @Override
    public Date getTypedValue(String value) throws ValueFormatException {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            return parseFormat.parseStrict(value.trim());
        } catch (IllegalArgumentException e) {
            throw new ValueFormatException("Not a date of the form " + parseFormat.getPattern() + ": " + value);
        }
    }

    @Override
    public String getStringValue(Date typedValue) {
        return typedValue == null ? "" : displayFormat.format(typedValue);
    }
}
