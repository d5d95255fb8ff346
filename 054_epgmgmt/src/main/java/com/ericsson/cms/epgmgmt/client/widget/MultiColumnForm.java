/*
 * Lays out form fields in a FlexTable where each logical column takes two table columns, with the
 * label at 2c and the value at 2c+1. A running slot counter, fieldIndex, decides where each added
 * field goes. The row is the counter divided by the column count, the logical column is the
 * remainder, and each add advances the counter. Values are wrapped in a HorizontalContainer, and
 * the error-clearing and visibility helpers later look inside that wrapper to find the field
 * widget.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * 
 * Form laying out label/value pairs in the given number of columns; a new row
 * starts once the previous row holds that many fields. Default column count =
 * 1.
 * 
 */
public class MultiColumnForm extends Composite {

    /**
     * Counts slots used, not widgets, so a field spanning several columns advances it by its
     * colspan.
     */
    private int fieldIndex = 0;
    /**
     * Must be at least 1, since fieldIndex is divided by it.
     */
    private final int columnCount;
    private static final String STYLE_CONTAINER_TABLE = "nwt-FormContainer-table";
    private FlexTable flexTable = new FlexTable();

    public MultiColumnForm() {
        this(1);
    }

    public MultiColumnForm(int columnCount) {
        this.columnCount = columnCount;
        initWidget(flexTable);

        // Default flex table styling.
        flexTable.addStyleName(STYLE_CONTAINER_TABLE);
    }

    public int addField(Label label, Widget value, boolean isRequired,
            int colspan) {
        // Example with columnCount 2 and fieldIndex 3: row 1, logical column 1, so the label goes
        // in table column 2 and the value in table column 3.
        int row = this.fieldIndex / this.columnCount;

        int column = this.fieldIndex % this.columnCount;

        flexTable
                .setWidget(row, column * 2, createDecorateLabel(label, isRequired));

        HorizontalContainer valueContainer = wrappField(value);
        flexTable.setWidget(row, column * 2 + 1, valueContainer);

        this.fieldIndex += colspan;

        if (colspan > 1) {
            // The value cell covers its own column plus a label and a value cell for each extra
            // logical column, so colspan 2 gives 3 table cells. The counter has already moved past
            // the spanned slots.
            flexTable.getFlexCellFormatter().setColSpan(row, (column * 2) + 1,
                    (2 * (colspan - 1)) + 1);
        }

        return row;
    }

    public void addField(Widget value, boolean required) {
        // The empty label keeps the label cell filled so the value stays in the value column; the
        // row index is discarded.
        this.addField(new LabelWidget(""), value, required);
    }

    private Widget createDecorateLabel(Label label, boolean isRequired) {
        label.addStyleName("gwt-debug-");
        label.addStyleName("nwt-FormContainer-label-cell");
        // Required labels are wrapped by WidgetUtils, so the widget placed in the cell may not be
        // the label passed in.
        Widget w = isRequired ? WidgetUtils.wrapRequiredLabelWidget(label)
                : label;
        return w;
    }

    public int addField(Widget value) {
        // The widget spans the label and value cells of one slot; when columnCount is above 1,
        // that is not the whole row.
        HorizontalContainer valueContainer = wrappField(value);
        return addFullRowObject(valueContainer);
    }

    private HorizontalContainer wrappField(Widget value) {
        HorizontalContainer valueContainer = new HorizontalContainer();
        valueContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        valueContainer.addStyleName("nwt-FormContainer-value");
        valueContainer.add(value);
        return valueContainer;
    }

    public int addEmptyField(Label label, boolean isRequired) {
        // The decorated label alone fills a slot, with no value cell beside it.
        return addField(createDecorateLabel(label, isRequired));
    }

    /**
     * place the specified widget in a row that spans both columns in the form.
     * 
     * @param widget
     *            the widget to place
     * @return the index of the row the widget is in
     */
    private int addFullRowObject(Widget widget) {
        int row = this.fieldIndex / this.columnCount;
        int column = this.fieldIndex % this.columnCount;

        flexTable.setWidget(row, column * 2, widget);

        // Spanning both cells lets this slot use one counter step, just as a plain field does.
        flexTable.getFlexCellFormatter().setColSpan(row, column * 2, 2);

        this.fieldIndex++;
        return row;
    }

    public int addField(Label label, Widget value) {
        return addField(label, value, false, 1);
    }

    public int addField(Label label, Widget value, int span) {
        return addField(label, value, false, span);
    }

    public int addField(Label label, Widget value, boolean required) {
        return addField(label, value, required, 1);
    }

    public int getFieldCount() {
        return this.fieldIndex;
    }

    public void setLabelWidth(int column, String width) {
        // Only the row 0 cell gets the width; column is the logical column, mapped to its label
        // cell at 2c.
        flexTable.getFlexCellFormatter().setWidth(0, column * 2, width);
    }

    public void setValueWidth(int column, String width) {
        flexTable.getFlexCellFormatter().setWidth(0, (column * 2) + 1, width);
    }

    public void setErrorMessage(Widget valueWidget, String errorMessage) {
        // Widgets that do not implement ErrorState are ignored without notice.
        if (valueWidget instanceof ErrorState) {
            ((ErrorState) valueWidget).setErrorState(errorMessage);
        }
    }

    public void clearErrorMessage() {
        int rowcount = flexTable.getRowCount();
        for (int row = 0; row < rowcount; row++) {
            int colcount = flexTable.getCellCount(row);
            for (int col = 0; col < colcount; col++) {
                Widget widget = flexTable.getWidget(row, col);
                // Label cells are visited too; they count only if the cell widget, or a
                // container's first child, implements ErrorState.
                ErrorState field = findFieldWidget(widget);

                if (field != null) {
                    field.clearErrorState();
                }
            }
        }
    }

    private ErrorState findFieldWidget(Widget widget) {
        ErrorState field = null;

        if (widget instanceof ErrorState) {
            field = (ErrorState) widget;
        } else if (widget instanceof HorizontalContainer) {
            HorizontalContainer fieldContainer = (HorizontalContainer) widget;

            // Only the first child is checked, which is where wrappField puts the value.
            Widget valueWidget = fieldContainer.getWidgetCount() > 0 ? fieldContainer
                    .getWidget(0) : null;

            if (valueWidget != null && valueWidget instanceof ErrorState) {
                field = (ErrorState) valueWidget;
            }
        }

        return field;
    }

    public void clear() {
        this.flexTable.removeAllRows();
    }

    public void removeWidget(Widget widget) {
        this.flexTable.remove(widget);
    }

    public void setFieldVisible(Widget value, boolean visible) {
        Widget valueContainer = value.getParent();

        if (valueContainer instanceof HorizontalContainer) {
            // Hides only the value wrapper; the label cell in the same row stays visible. Widgets
            // not directly inside a HorizontalContainer are left alone.
            valueContainer.setVisible(visible);
        }
    }

    /**
     * Make a row visible or invisible
     * 
     * @param rowIndex
     *            index of the row
     * @param visible
     *            true if it should be visible
     */
    public void setRowVisible(int rowIndex, boolean visible) {
        // Out-of-range indexes, including negative ones, are ignored.
        if (rowIndex > -1 && rowIndex < this.flexTable.getRowCount()) {
            this.flexTable.getRowFormatter().setVisible(rowIndex, visible);
        }
    }

    /**
     * Make a row containing the specified cell (widget) visible or invisible
     * 
     * @param widget
     *            widget in a row
     * @param visible
     *            true to make the row visible
     */
    public void setRowVisible(Widget widget, boolean visible) {

        Widget containerWidget = widget.getParent();

        for (int row = 0; row < flexTable.getRowCount(); row++) {
            int cellCount = flexTable.getCellCount(row);

            for (int col = 0; col < cellCount; col++) {
                boolean matchedWidget = false;
                Widget cellWidget = flexTable.getWidget(row, col);

                if (cellWidget != null) {
                    // A cell matches if it is the widget itself, its parent (such as the wrapper
                    // from wrappField), or a container holding either. Only the first matching row
                    // changes.
                    matchedWidget = cellWidget == widget
                            || containerWidget == cellWidget;

                    if (!matchedWidget
                            && cellWidget instanceof HorizontalContainer) {
                        HorizontalContainer containerCellWidget = (HorizontalContainer) cellWidget;
                        matchedWidget = containerCellWidget
                                .getWidgetIndex(widget) >= 0
                                || containerCellWidget
                                        .getWidgetIndex(containerWidget) >= 0;
                    }
                }

                if (matchedWidget) {
                    flexTable.getRowFormatter().setVisible(row, visible);
                    return;
                }
            }
        }
    }
}
