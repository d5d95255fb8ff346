/*
 * GWT-serializable holder of a user's chosen columns in display order and the single column to
 * sort by. The column list starts empty, not null, and its setter keeps the caller's list itself;
 * the sort column stays null until set.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's columns of a title list, in order, and its sort column.
 */
public class SearchColumnPreference implements IsSerializable
{
    private List<SearchPreferenceDisplayColumn> selectedColumns = new ArrayList<SearchPreferenceDisplayColumn>();

    private SearchPreferenceDisplayColumn sortColumn;

    public List<SearchPreferenceDisplayColumn> getSelectedColumns()
    {
        return selectedColumns;
    }

    public void setSelectedColumns(List<SearchPreferenceDisplayColumn> selectedColumns)
    {
        this.selectedColumns = selectedColumns;
    }

    public SearchPreferenceDisplayColumn getSortColumn()
    {
        return sortColumn;
    }

    public void setSortColumn(SearchPreferenceDisplayColumn sortColumn)
    {
        this.sortColumn = sortColumn;
    }
}
