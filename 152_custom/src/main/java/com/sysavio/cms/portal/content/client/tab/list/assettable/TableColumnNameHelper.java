package com.sysavio.cms.portal.content.client.tab.list.assettable;

/**
 * Names of title list columns: a metadata field's column is "<field>.<section>" (the section being
 * the asset type, e.g. "Title_Brief.TITLE"); other columns carry their plain name.
 */
public final class TableColumnNameHelper
{
    private static final String SEPARATOR = ".";

    private TableColumnNameHelper()
    {
    }

    public static String getColumnName(String name, String sectionName)
    {
        if (sectionName == null || sectionName.length() == 0)
        {
            return name;
        }
        return name + SEPARATOR + sectionName;
    }

    public static boolean isMetdataField(String columnName)
    {
        return columnName != null && columnName.indexOf(SEPARATOR) > 0;
    }

    /**
     * @return the field name of a column name
     */
    public static String getColumnName(String columnName)
    {
        int i = columnName.lastIndexOf(SEPARATOR);
        return i < 0 ? columnName : columnName.substring(0, i);
    }

    public static String getSectionName(String columnName)
    {
        int i = columnName.lastIndexOf(SEPARATOR);
        return i < 0 ? "" : columnName.substring(i + 1);
    }
}
