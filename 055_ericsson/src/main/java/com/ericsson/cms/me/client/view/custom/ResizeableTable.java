/*
 * Keeps an editable grid of widget rows on a flex table, with valueTable mirroring the data rows
 * and a TemplateRowGenerator supplying each new row. Every row gets a "-" remove button in the
 * column after its last widget, and one "+" add button sits in the last row at column maxWidth+1,
 * past the widest row's remove column. addRow and the click handler keep valueTable, table rows
 * and the add button in step, and getHeaderOffset shifts table indices by one once setHeaders has
 * inserted a header row. editable must be set before rows are built, since each button reads it
 * only when constructed.
 */
package com.ericsson.cms.me.client.view.custom;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A table that allows for addition and deletion of rows. User needs to provide
 * a template to add new rows.
 */
public class ResizeableTable extends FlexTableContainer {
    /**
     * Entry i is shown in table row i plus the header offset; the three-argument constructor
     * adopts the caller's list itself, so later adds and removes also change that list.
     */
    private List<List<Widget>> valueTable = new ArrayList<List<Widget>>();
    private TemplateRowGenerator templateRowGen;
    private boolean hasHeaders = false;
    /**
     * Widest row's widget count, excluding buttons; for example rows of 2 and 3 widgets give 3,
     * putting the add button in column 4.
     */
    private int maxWidth = 0;

    private boolean confirmRemove = false;
    /**
     * Read by each ResizeButton only in its constructor, so changing it later leaves existing
     * buttons as they are.
     */
    private boolean editable = true;
    
    /**
     * Builds an empty table.
     */
    public ResizeableTable() {

    }

    /**
     * Builds table from a row.
     * 
     * @param templateRowGen
     */
    public ResizeableTable(TemplateRowGenerator templateRowGen) {
        this.templateRowGen = templateRowGen;

        // Starts with one template row so the add button has a row to sit in.
        addRow(templateRowGen.getTemplateRow());
        resetAddButtons();
    }

    /**
     * Builds table from pre-existing values that lines up with the template row.
     * 
     * @param templateRowGen
     * @param existingValues
     * @param editable
     */
    public ResizeableTable(TemplateRowGenerator templateRowGen,
            List<List<Widget>> existingValues, boolean editable) {
        this.templateRowGen = templateRowGen;
        setEditable(editable);

        valueTable = existingValues;
        maxWidth = calcMaxWidth(valueTable);

        if (existingValues.size() > 0) {
            int i = 0;
            for (List<Widget> curList : existingValues) {
                // No header offset is needed here, since setHeaders cannot have run yet.
                setRow(i, curList);
                ++i;
            }
        } else {
            // The template row is added to valueTable like any other row, so maxWidth and later
            // additions line up with it.
            addRow(templateRowGen.getTemplateRow());
        }

        resetAddButtons();
    }

    public void setHeaders(List<String> headers) {

        // Only the first call inserts row 0, shifting data rows down; later calls overwrite labels
        // in place and leave cells beyond the new header list untouched.
        if (!hasHeaders) {
            insertRow(0);
            hasHeaders = true;
        }

        int i = 0;
        for (String header : headers) {
            LabelWidget label = new LabelWidget(header);
            setWidget(0, i, label);
            ++i;
        }
    }

    private void setRow(int rowIndex, List<Widget> row) {
        if (row != null) {
            int i = 0;
            for (Widget curWidget : row) {
                setWidget(rowIndex, i, curWidget);
                ++i;
            }

            // if it is a tableRow, allow it to decide whether or not it has the
            // remove button on it; otherwise, just add it
            if (row instanceof TableRow) {
                TableRow tableRow = (TableRow) row;
                // A TableRow marked not removable gets no remove button, leaving column i empty.
                if (tableRow.isRemovable())
                    setWidget(rowIndex, i, new ResizeButton(Operation.remove));
            } else {
                setWidget(rowIndex, i, new ResizeButton(Operation.remove));
            }
        }
    }

    public List<List<Widget>> getValues() {
        return valueTable;
    }

    public void addRow(List<Widget> row) {
        valueTable.add(row);
        // With a header and two existing rows, the new row lands in table row 3 - 1 + 1 = 3.
        setRow(valueTable.size() - 1 + getHeaderOffset(), row);
        maxWidth = calcMaxWidth(valueTable);
        resetAddButtons();
    }
    
    public void setEditable(boolean editable) {
    	this.editable = editable;
    }

    private int calcMaxWidth(List<List<Widget>> valueTable) {
        int maxWidth = 0;
        for (List<Widget> curList : valueTable) {
            maxWidth = curList.size() > maxWidth ? curList.size() : maxWidth;
        }

        return maxWidth;
    }

    private int getHeaderOffset() {
        int tableValueOffset = hasHeaders ? 1 : 0;
        return tableValueOffset;
    }

    private void resetAddButtons() {
        int headerOffset = getHeaderOffset();

        // clear the buttons first
        for (int i = headerOffset; i < getRowCount(); ++i) {
            // A row with maxWidth+2 cells holds the old add button in column maxWidth+1; for
            // maxWidth 2, a 4-cell row loses cell 3.
            if (getCellCount(i) >= maxWidth + 2) {
                removeCell(i, (maxWidth + 1));
            }
        }

        // set the button in the last row
        setWidget(getRowCount() - 1, maxWidth + 1, new ResizeButton(
                Operation.add));
    }

    /**
     * Button whose label and click action follow its Operation; the shared
     * ResizeButtonClickHandler dispatches on getOperation.
     */
    class ResizeButton extends Button {
        private static final String REMOVE_LABEL = "-";
        private static final String ADD_LABEL = "+";

        Operation operation;
        int rowNum;

        protected ResizeButton(Operation oper) {
            operation = oper;

            String label = REMOVE_LABEL;
            switch (operation) {
            case add:
                label = ADD_LABEL;
                break;
            case remove:
                label = REMOVE_LABEL;
                break;
            }
            setHTML(label);

            addClickHandler(new ResizeButtonClickHandler());
            setVisible(editable);
        }

        protected int getRowNum() {
            return rowNum;
        }

        protected Operation getOperation() {
            return operation;
        }
    }

    class ResizeButtonClickHandler implements ClickHandler {

        public void onClick(ClickEvent event) {
            ResizeButton source = (ResizeButton) event.getSource();

            switch (source.getOperation()) {
            case add:
                try {
                    addRow(templateRowGen.getTemplateRow());
                    source.setVisible(false);
                } catch (Exception e) {
                    Window.alert("Unable to add row (" + e.getMessage() + ")");
                }
                break;

            case remove:
                if (confirmRemove
                        && !Window
                                .confirm("Are you sure you want to remove this row?")) {
                    // do nothing
                } else {
                	// The last data row cannot be removed, so the table always keeps a row for the
                	// add button.
                	if (valueTable.size() > 1) {
                        // The row is found from the click event because table indices shift as
                        // rows above are removed.
                        HTMLTable.Cell clickedCell = getCellForEvent(event);
                        removeRow(clickedCell.getRowIndex());

                        // Maps table row to valueTable index; with a header, clicking table row 2
                        // removes entry 1.
                        valueTable.remove(clickedCell.getRowIndex()
                                - getHeaderOffset());

                        // Re-places the add button in case the removed row was the one holding it.
                        resetAddButtons();
                	}
                }
                break;
            default:
                Window.alert("Unknown operation: " + source.getOperation());
                break;
            }
        }
    }

    enum Operation {
        add, remove
    }

    /**
     * Implement this class with a specific template row.
     */
    public static interface TemplateRowGenerator {

        public List<Widget> getTemplateRow();
    }

    /**
     * Row list carrying the flag setRow checks; being a non-static inner class, it is created
     * through a table instance, as in table.new TableRow<Widget>(false).
     */
    public class TableRow<T> extends ArrayList<T> {
        private boolean removable = true;

        public TableRow(boolean removable) {
            setRemovable(removable);
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public boolean isRemovable() {
            return removable;
        }
    }

}
