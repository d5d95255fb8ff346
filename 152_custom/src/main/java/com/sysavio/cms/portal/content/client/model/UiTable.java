/*
 * GWT-serializable description of one table, sent to the client: its name, its columns in display
 * order, and the default sort column and order.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the content specification: the columns a title list shows, in order.
 */
public class UiTable implements IsSerializable
{
    private String name;

    /**
     * Stays null until set, while the sort order starts as ASCENDING.
     */
    private String defaultSortColumnName;

    /** SortOrder's name: "ASCENDING" or "DESCENDING". */
    private String defaultSortingOrder = "ASCENDING";

    public String getDefaultSortColumnName()
    {
        return defaultSortColumnName;
    }

    public void setDefaultSortColumnName(String defaultSortColumnName)
    {
        this.defaultSortColumnName = defaultSortColumnName;
    }

    public String getDefaultSortingOrder()
    {
        return defaultSortingOrder;
    }

    public void setDefaultSortingOrder(String defaultSortingOrder)
    {
        this.defaultSortingOrder = defaultSortingOrder;
    }

    private List<UiColumn> columns = new ArrayList<UiColumn>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<UiColumn> getColumns()
    {
        return columns;
    }

    public void setColumns(List<UiColumn> columns)
    {
        // Keeps the caller's list itself, not a copy, so later changes to that list show in the
        // table.
        this.columns = columns;
    }
}
