/*
 * A text value cell that refreshes the owning row's status on every key release, so edits are
 * tracked while typing rather than only on commit.
 */
package com.ericsson.cms.epgmgmt.client.customfields.cell;

import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class CustomTextBoxFieldValueCell extends  AbstractCustomFieldsValueCell<String>{

    private TextBoxWidget widget = new TextBoxWidget();

    public CustomTextBoxFieldValueCell(CustomeFieldsRow fieldRow,
            Record<String> defaultValue)
    {
        // The text box is filled with the default before initWidget wraps it.
        super(defaultValue,fieldRow);
        this.addValueChangeHandler();
        this.restore();
        this.initWidget(widget);

    }

    public void setValue(String value)
    {
        this.widget.setValue(value);
    }


    public String getValue()
    {
        return this.widget.getValue();
    }

    private void addValueChangeHandler() {
        this.widget.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                getFieldRow().updateStatus();
            }
        });

    }

    /**
     * Limits input on the underlying text box; the row sets this to 200 for display names.
     */
    public void setMaxLength(int maxLength) {
        widget.setMaxLength(maxLength);

    }

}
