package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Column with a name, a header text and a style for its cells; subclasses give the cell view.
 */
public abstract class ColumnBase<V, R> implements Column<V, R> {

    private final String name;

    private final String displayName;

    private String cellStyle;

    public ColumnBase(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param cellStyle style name given to each cell of the column
     */
    public void setCellStyle(String cellStyle) {
        this.cellStyle = cellStyle;
    }

    public String getCellStyle() {
        return cellStyle;
    }
}
