/*
 * Date input that wraps a DateBox and routes its formatting and parsing through the widget's
 * converter, so typed text and picked dates share one format. Text the converter refuses parses to
 * null instead of throwing. On each DateBox value change, null ones included, the text is
 * validated to set or clear the error mark. A ValueChangeEvent is then fired from this widget with
 * the converted value.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import java.util.Date;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Date input with a date picker; the text is read and written through the converter.
 */
public class TypedDateBoxWidget extends DataTypeWidget<Date> {

    private final DateBox dateBox;

    public TypedDateBoxWidget(final IValueConverter<Date> converter) {
        super(converter);
        dateBox = new DateBox(new DatePicker(), null, new DateBox.Format() {
            @Override
            public String format(DateBox box, Date date) {
                return converter.getStringValue(date);
            }

            @Override
            public Date parse(DateBox box, String text, boolean reportError) {
                try {
                    return converter.getTypedValue(text);
                } catch (ValueFormatException e) {
                    // Null tells the DateBox the text is no date; the error mark is left to
                    // validateText.
                    return null;
                }
            }

            @Override
            public void reset(DateBox box, boolean abandon) {
                // A reset drops any error mark left from a refused text.
                clearValidationError();
            }
        });
        initWidget(dateBox);
        setStyleName("nwt-TypedDateBoxWidget");
        // Needed so that a cleared or unreadable text still fires a change and gets validated.
        dateBox.setFireNullValues(true);
        dateBox.addValueChangeHandler(new ValueChangeHandler<Date>() {
            @Override
            public void onValueChange(ValueChangeEvent<Date> event) {
                validateText();
                ValueChangeEvent.fire(TypedDateBoxWidget.this, getValue());
            }
        });
    }

    public DatePicker getDatePicker() {
        return dateBox.getDatePicker();
    }

    @Override
    public String getTextValue() {
        return dateBox.getTextBox().getText();
    }

    @Override
    public void setTextValue(String text) {
        dateBox.getTextBox().setText(text == null ? "" : text);
    }
}
