/*
 * A custom-field value cell backed by a checkbox. The abstract cell's getValue and setValue read
 * and write the checkbox, and each checkbox value change asks the owning field row to update its
 * status.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.customfields.cell.AbstractCustomFieldsValueCell;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class RestorableCheckboxCell extends AbstractCustomFieldsValueCell<Boolean> {

    private CheckBoxWidget checkbox = new CheckBoxWidget();

    public RestorableCheckboxCell(CheckboxFieldRow fieldRow, Record<Boolean> defaultValue) {
	super(defaultValue, fieldRow);
	// The change handler is attached before restore() runs, and initWidget comes last, after
	// restore() has run on the checkbox.
	addValueChangeHandler();
	restore();
	initWidget(checkbox);
    }

    private void addValueChangeHandler() {
	checkbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

	   @Override
	   public void onValueChange(ValueChangeEvent<Boolean> event) {
	       getFieldRow().updateStatus();
	   }
	});
    }

    @Override
    protected Boolean getValue() {
	return checkbox.getValue();
    }

    @Override
    protected void setValue(Boolean value) {
	checkbox.setValue(value);
    }

}
