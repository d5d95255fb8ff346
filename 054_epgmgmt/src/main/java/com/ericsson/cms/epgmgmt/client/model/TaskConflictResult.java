/*
 * Carries the result of a task conflict check: the column field names, the conflicting rows, a
 * display row limit, a total count and a tips flag. RecordRow implements the toolkit's Record, so
 * a table can read a cell through getProperty with a field name and identify a row by getKey.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.shared.Result;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class TaskConflictResult implements Result
{
    /**
     * fieldNames stays null until it is set.
     */
    private java.util.List<String> fieldNames;
    /**
     * The list starts empty, so rows can be added without calling setRecordRows, and the setter
     * replaces it with whatever reference it is given.
     */
    private java.util.List<RecordRow> recordRows = new java.util.ArrayList<RecordRow>();
    /**
     * The limit defaults to 5, and this class only stores it.
     */
    private int limitedRow = 5;
    /**
     * The count is stored apart from recordRows.size(), and neither value updates the other.
     */
    private int totalCount;
    private boolean showTips;

    public java.util.List<String> getFieldNames()
    {
        return fieldNames;
    }

    public void setFieldNames(java.util.List<String> fieldNames)
    {
        this.fieldNames = fieldNames;
    }

    public java.util.List<RecordRow> getRecordRows()
    {
        return recordRows;
    }

    public void setRecordRows(java.util.List<RecordRow> recordRows)
    {
        this.recordRows = recordRows;
    }

    public int getLimitedRow()
    {
        return limitedRow;
    }

    public void setLimitedRow(int limitedRow)
    {
        this.limitedRow = limitedRow;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public boolean isShowTips()
    {
        return showTips;
    }

    public void setShowTips(boolean showTips)
    {
        this.showTips = showTips;
    }

    /**
     * One conflicting row of a program: the program id, the row's index within the program and the
     * conflicting field values by UI field name. Only a program's first row carries title and
     * descriptions.
     */
    public static class RecordRow implements Record<String>, IsSerializable
    {
        private String programId;
        private int id;
        /**
         * Starts as an empty map, so getProperty returns null rather than failing until data is
         * added.
         */
        private java.util.Map<String, String> conflictData = new java.util.HashMap<String, String>();
        private String title;
        private String desc1;
        private String desc2;

        public String getKey()
        {
            // Joins the program id and the row index: program "P1", row 2 gives "P1_2". A null
            // programId gives "null_2". Keys are distinct as long as the (programId, id) pairs are
            // distinct.
            return programId + "_" + id;
        }

        public Object getProperty(String propertyName)
        {
            // A name with no entry in conflictData gives null.
            return conflictData.get(propertyName);
        }

        public String getProgramId()
        {
            return programId;
        }

        public void setProgramId(String programId)
        {
            this.programId = programId;
        }

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public java.util.Map<String, String> getConflictData()
        {
            return conflictData;
        }

        public void setConflictData(java.util.Map<String, String> conflictData)
        {
            this.conflictData = conflictData;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getDesc1()
        {
            return desc1;
        }

        public void setDesc1(String desc1)
        {
            this.desc1 = desc1;
        }

        public String getDesc2()
        {
            return desc2;
        }

        public void setDesc2(String desc2)
        {
            this.desc2 = desc2;
        }
    }
}
