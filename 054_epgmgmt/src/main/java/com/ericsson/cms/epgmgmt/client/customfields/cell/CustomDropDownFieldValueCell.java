/*
 * A value cell backed by a typed drop-down list, which asks the owning row to refresh its status
 * on each value change.
 */
package com.ericsson.cms.epgmgmt.client.customfields.cell;

import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class CustomDropDownFieldValueCell<T> extends  AbstractCustomFieldsValueCell<T>{

    private final TypedListBoxWidget<T> dropdownWidget;


    public CustomDropDownFieldValueCell(TypedListBoxWidget<T> dropdownWidget,
            CustomeFieldsRow fieldRow, Record<T> data)
    {
        // Registers the change handler, sets the list to the default through restore, then wraps
        // it with the error image. The row passed here receives the updateStatus calls.
        super(data,fieldRow);
        this.dropdownWidget = dropdownWidget;
        this.addValueChangeHandler();
        this.restore();
        this.initWidget(dropdownWidget);

    }

    protected void setValue(T value)
    {
        this.dropdownWidget.setValue(value);
    }


    public T getValue()
    {
        return this.dropdownWidget.getValue();
    }

    private void addValueChangeHandler() {
        this.dropdownWidget.addValueChangeHandler(new ValueChangeHandler<T>() {
            @Override
            public void onValueChange(ValueChangeEvent<T> event) {
                getFieldRow().updateStatus();
            }
        });

    }


}
