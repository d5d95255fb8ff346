package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Input of a typed value: the text the user gives is read through a converter. A text the
 * converter refuses is not a valid value; the widget then shows the error tool tip. Screens may
 * also flag their own rule broken with {@link #showValidationError(String)}.
 */
public abstract class DataTypeWidget<T> extends Composite implements INeptuneWidget, HasValue<T> {

    static final String ERROR_STYLE = "error";

    private final IValueConverter<T> converter;

    private String errorToolTip;

    private String toolTip;

    private boolean validationError;

    protected DataTypeWidget(IValueConverter<T> converter) {
        this.converter = converter;
    }

    public IValueConverter<T> getConverter() {
        return converter;
    }

    public abstract String getTextValue();

    public abstract void setTextValue(String text);

    /**
     * @return whether the text is a value of the type
     */
    public boolean isValidValue() {
        try {
            converter.getTypedValue(getTextValue());
            return true;
        } catch (ValueFormatException e) {
            return false;
        }
    }

    /**
     * @return the value of the text; null when the text is no value of the type
     */
    @Override
    public T getValue() {
        try {
            return converter.getTypedValue(getTextValue());
        } catch (ValueFormatException e) {
            return null;
        }
    }

    @Override
    public void setValue(T value) {
        setValue(value, false);
    }

    @Override
    public void setValue(T value, boolean fireEvents) {
        T old = getValue();
        setTextValue(converter.getStringValue(value));
        if (fireEvents) {
            ValueChangeEvent.fireIfNotEqual(this, old, value);
        }
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<T> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    /**
     * @param errorToolTip the tool tip shown while the text is no value of the type
     */
    public void setErrorToolTip(String errorToolTip) {
        this.errorToolTip = errorToolTip;
    }

    /**
     * Checks the text after the user changed it: marks the widget when it is no value of the
     * type, clears the mark when it is.
     */
    protected void validateText() {
        if (isValidValue()) {
            clearValidationError();
        } else {
            showValidationError(errorToolTip);
        }
    }

    public void showValidationError(String message) {
        validationError = true;
        toolTip = message;
        addStyleDependentName(ERROR_STYLE);
        setTitle(message == null ? "" : message);
    }

    public void clearValidationError() {
        validationError = false;
        toolTip = null;
        removeStyleDependentName(ERROR_STYLE);
        setTitle("");
    }

    public boolean hasValidationError() {
        return validationError;
    }

    /**
     * @return the tool tip of the error shown, null when none is
     */
    public String getToolTip() {
        return toolTip;
    }
}
