/*
 * Builds one ValueListRow per value, each holding a widget made by RHSWidgetFactory for the field
 * and operator. The "+" button appends an empty row. A row's delete event removes it unless it is
 * the only row, so the list never becomes empty. validate and getValues walk the rows in display
 * order.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueDeleteEvent;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueDeleteHandler;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The right side of a multi-valued condition (e.g. "in"): one row per value, rows added with "+"
 * and removed with their "-" (the last row stays).
 */
public class ValueList extends RHSValueWidget {

    private final IFieldTreeObject treeObject;

    private final BaseOperator operator;

    private final VerticalPanel rows = new VerticalPanel();

    public ValueList(IFieldTreeObject treeObject, BaseOperator operator, List<String> values) {
        this.treeObject = treeObject;
        this.operator = operator;
        add(rows);
        Button addButton = new Button("+");
        addButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                addRow(null);
            }
        });
        add(addButton);
        // With no values, one empty row is shown so there is always something to type into.
        if (values == null || values.isEmpty()) {
            addRow(null);
        } else {
            for (String value : values) {
                addRow(value);
            }
        }
    }

    private void addRow(String value) {
        // Each row gets its own handler, which removes the row carried in the event rather than a
        // row found by index.
        ValueListRow row = new ValueListRow(RHSWidgetFactory.getRHSWidget(treeObject, operator, value));
        row.addDeleteHandler(new RHSValueDeleteHandler() {
            public void onDelete(RHSValueDeleteEvent event) {
                // The last remaining row is kept, so getValues returns at least one entry.
                if (rows.getWidgetCount() > 1) {
                    rows.remove(event.getRow());
                }
            }
        });
        rows.add(row);
    }

    @Override
    public boolean validate() {
        boolean valid = true;
        for (int i = 0; i < rows.getWidgetCount(); i++) {
            // &= still validates every row after a failure, so each widget can show its own state.
            valid &= ((ValueListRow) rows.getWidget(i)).getValueWidget().validate();
        }
        return valid;
    }

    @Override
    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < rows.getWidgetCount(); i++) {
            values.add(((ValueListRow) rows.getWidget(i)).getValueWidget().getValue());
        }
        return values;
    }
}
