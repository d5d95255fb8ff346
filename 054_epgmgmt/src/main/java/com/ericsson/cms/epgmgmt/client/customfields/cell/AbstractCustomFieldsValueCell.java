/*
 * Base class for one editable value in a custom field row. It wraps the subclass's input widget
 * with an initially hidden error image and compares the current value with a default read from a
 * Record.
 */
package com.ericsson.cms.epgmgmt.client.customfields.cell;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public abstract class AbstractCustomFieldsValueCell<T> extends Composite{


    /**
     * The default is read through getKey on every call, so it follows whatever the record returns
     * at that time.
     */
    private final Record<T> defaultValue;
    private final RestorableFieldRow fieldRow;
    private final Image errorImage = WidgetUtils.createErrorImage();

    private Widget widget;

    public AbstractCustomFieldsValueCell(Record<T> defaultValue,RestorableFieldRow fieldRow)
    {
        this.defaultValue = defaultValue;
        this.fieldRow = fieldRow;
        errorImage.setVisible(false);
    }

    /**
     * Keeps the input for the style overrides and puts it before the error image in a horizontal
     * container, which becomes the actual root widget.
     */
    @Override
    protected void initWidget(Widget widget)
    {
        this.widget=widget;
        HorizontalContainer horizontalContainer = new HorizontalContainer();
        horizontalContainer.add(widget);
        horizontalContainer.add(errorImage);
        super.initWidget(horizontalContainer);
    }

    public void setErrorImageVisible(boolean visible) {
        errorImage.setVisible(visible);
    }


    public boolean isValueChanged(){
        // Uses the default's equals, so the default must not be null; a default "News" and a value
        // "News " count as changed.
        return !getDefaultValue().equals(getValue());
    }

    public void restore() {
        //set the default value to the cell
        setValue(getDefaultValue());

    }

    protected abstract void setValue(T value);

    protected abstract T getValue();

    public T getDefaultValue() {
        return defaultValue.getKey();
    }


    public RestorableFieldRow getFieldRow() {
        return fieldRow;
    }



    /**
     * Targets the inner input instead of the container, and needs initWidget to have run first,
     * since that is where widget is set.
     */
    @Override
    public void addStyleDependentName(String styleSuffix)
    {
        widget .addStyleDependentName(styleSuffix);
    }


    @Override
    public void removeStyleDependentName(String styleSuffix)
    {
        widget.removeStyleDependentName(styleSuffix);
    }

}
