/*
 * Serializable container for several activity tables that share one header row and one sort
 * setting, made up of a column name and a direction. Header columns and tables are appended in
 * call order through the add methods. The getters return the live lists, so a caller's changes to
 * them show up in this object.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class SiteActivityTables implements IsSerializable
{

    /**
     * List containing the column headers
     */
    private List<String> headerRow = new ArrayList<String>();

    /**
     * Boolean indicating order of sorted rows
     */
    private boolean sortOrderAsc;

    /**
     * String indicating column to sort the rows by
     */
    private String sortColName;

    /**
     * the list of tables containing activities
     */
    private List<SiteActivityTable> tables = new ArrayList<SiteActivityTable>();

    /**
     * GWT RPC needs this no-argument constructor to rebuild the object on the other side.
     */
    public SiteActivityTables()
    {
    }

    public boolean isSortOrderAsc()
    {
        return sortOrderAsc;
    }

    public void setSortOrderAsc(boolean sortOrderAsc)
    {
        this.sortOrderAsc = sortOrderAsc;
    }

    public String getSortColName()
    {
        return sortColName;
    }

    public void setSortColName(String sortColName)
    {
        this.sortColName = sortColName;
    }

    public List<String> getHeaderRow()
    {
        return headerRow;
    }

    public void addHeaderColumn(String col)
    {
        this.headerRow.add(col);
    }

    public List<SiteActivityTable> getTables()
    {
        return tables;
    }

    public void addTable(SiteActivityTable table)
    {
        tables.add(table);
    }

}
