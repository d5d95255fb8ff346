/*
 * Wraps a GWT TextBox as a DataTypeWidget and passes the converter up to it. getTextValue and
 * setTextValue give the superclass the box's text. Each value change of the box runs validateText
 * and then fires the change again from this widget, carrying getValue().
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;

/**
 * Text box for a typed value; the text is checked each time the user changes it.
 */
public class TypedTextBoxWidget<T> extends DataTypeWidget<T> {

    private final TextBox textBox = new TextBox();

    public TypedTextBoxWidget(IValueConverter<T> converter) {
        super(converter);
        // initWidget has to come before setStyleName, because a Composite has no element until its
        // widget is set.
        initWidget(textBox);
        setStyleName("nwt-TypedTextBoxWidget");
        textBox.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                validateText();
                ValueChangeEvent.fire(TypedTextBoxWidget.this, getValue());
            }
        });
    }

    public String getText() {
        return textBox.getText();
    }

    @Override
    public String getTextValue() {
        return textBox.getText();
    }

    @Override
    public void setTextValue(String text) {
        // A null value becomes an empty box instead of being passed to the TextBox.
        textBox.setText(text == null ? "" : text);
    }

    public void setMaxLength(int length) {
        textBox.setMaxLength(length);
    }
}
