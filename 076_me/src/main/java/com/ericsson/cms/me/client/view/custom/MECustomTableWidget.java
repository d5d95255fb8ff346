package com.ericsson.cms.me.client.view.custom;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;

/**
 * The table of the conflict selection: a heading row, then one row of widgets per search result.
 */
public class MECustomTableWidget extends FlexTable
{
    private int headings;

    /** Adds a column heading to the first row. */
    public void addHeading(String text)
    {
        setText(0, headings++, text);
    }

    /** @return the index of the last row (0, the heading row, when there are no results) */
    public int addRow()
    {
        return Math.max(getRowCount(), 1) - 1;
    }

    /** Inserts a row at this index (the rows from it on move down), as each result's row is added at the same index. */
    public void addRow(int row)
    {
        if (row < getRowCount())
        {
            insertRow(row);
        }
        else
        {
            prepareRow(row);
        }
    }

    /** Adds the widget after the row's last cell. */
    public void addCell(int row, Widget widget)
    {
        prepareRow(row);
        setWidget(row, getCellCount(row), widget);
    }
}
