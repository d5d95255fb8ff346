package com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Table whose rows the user puts in order (rules listed in the order they apply). Rows are known
 * by the value of the key column; the header lists the columns added, after a check box column
 * when rows can be selected.
 */
public class OrderableTable extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-OrderableTable";

    private final FlexTable table = new FlexTable();

    private final String keyColumnName;

    private final boolean keyColumnShown;

    private final boolean hasCheckBox;

    private final List<String> columnNames = new ArrayList<String>();

    /**
     * @param keyColumnName the column whose value identifies a row
     * @param keyColumnShown whether the key column is shown
     * @param hasCheckBox whether each row has a check box to select it
     * @param firstOrderableRow the first data row (from 0) the user may move
     */
    public OrderableTable(String keyColumnName, boolean keyColumnShown, boolean hasCheckBox, int firstOrderableRow) {
        this.keyColumnName = keyColumnName;
        this.keyColumnShown = keyColumnShown;
        this.hasCheckBox = hasCheckBox;
        initWidget(table);
        setStyleName(STYLE_NAME);
        table.insertRow(0);
        table.getRowFormatter().addStyleName(0, "header");
    }

    /**
     * Adds a column at the end of the header.
     */
    public void addColumn(String displayName, String name) {
        if (name.equals(keyColumnName) && !keyColumnShown) {
            return;
        }
        columnNames.add(name);
        int col = columnNames.size() - 1 + (hasCheckBox ? 1 : 0);
        table.setWidget(0, col, new Label(displayName));
    }
}
