/*
 * Lays out a form as a two-column FlexTable of label and field cells, with a horizontal panel of
 * buttons stacked below it in a vertical panel. Every addRow overload ends in the Widget-label
 * version, which appends at the current row count, so rows appear in call order. A required row
 * gets the required style on its label for the stylesheet to mark.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * A form: one row per field, label left and input right (a required field's label is marked),
 * and a row of buttons below, aligned as given.
 */
public class FormContainer extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-FormContainer";

    /**
     * Style added to a required row's label; package-visible so other toolkit code can refer to
     * it.
     */
    static final String REQUIRED_STYLE = "required";

    private final FlexTable table = new FlexTable();

    private final HorizontalPanel buttonPanel = new HorizontalPanel();

    public FormContainer(HasHorizontalAlignment.HorizontalAlignmentConstant buttonPanelHAlign) {
        VerticalPanel main = new VerticalPanel();
        main.add(table);
        main.add(buttonPanel);
        // Aligns the button panel within its cell of the vertical panel, so the buttons sit left,
        // centre or right under the table as passed.
        main.setCellHorizontalAlignment(buttonPanel, buttonPanelHAlign);
        buttonPanel.setSpacing(3);
        initWidget(main);
        setStyleName(STYLE_NAME);
        table.addStyleName("form");
        buttonPanel.addStyleName("buttons");
    }

    public int addRow(String label, Widget widget) {
        return addRow(label, widget, false);
    }

    public int addRow(String label, Widget widget, boolean required) {
        return addRow(new Label(label), widget, required);
    }

    public int addRow(Widget label, Widget widget) {
        return addRow(label, widget, false);
    }

    /**
     * @return the index of the row added
     */
    public int addRow(Widget label, Widget widget, boolean required) {
        // The row count is the next free index: with two rows already added, row is 2 and becomes
        // the third row.
        int row = table.getRowCount();
        if (required) {
            label.addStyleName(REQUIRED_STYLE);
        }
        table.setWidget(row, 0, label);
        table.getCellFormatter().addStyleName(row, 0, "label");
        // A null widget leaves column 1 unset, so the row holds only the label.
        if (widget != null) {
            table.setWidget(row, 1, widget);
            table.getCellFormatter().addStyleName(row, 1, "field");
        }
        return row;
    }

    public void addButton(Widget button) {
        buttonPanel.add(button);
    }
}
