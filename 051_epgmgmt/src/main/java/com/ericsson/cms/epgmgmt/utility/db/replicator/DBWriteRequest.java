/*
 * Holds one batch of rows bound for a target table, with the target data source and replication
 * direction.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import com.ericsson.cms.epgmgmt.utility.db.replicator.DBReplicationConfig.ReplicateDirection;

import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

public class DBWriteRequest {
    private Table targetTable;

    private ReplicateDirection direct;

    private DataSource targetDataSource;

    private List<Object[]> records;

    public DBWriteRequest() {
    }

    /**
     * Shares the table, data source and direction with the original but copies the rows into a new
     * LinkedList. Adding or removing rows in one list leaves the other alone, while the row arrays
     * themselves are shared. A null list in the original gives an empty list.
     */
    public DBWriteRequest(DBWriteRequest copy) {
        this.targetDataSource = copy.targetDataSource;
        this.direct = copy.direct;
        this.targetTable = copy.targetTable;
        this.records = new LinkedList<Object[]>();
        if (copy.records != null) {
            this.records.addAll(copy.records);
        }
    }

    public Table getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(Table targetTable) {
        this.targetTable = targetTable;
    }

    public DataSource getTargetDataSource() {
        return targetDataSource;
    }

    public void setTargetDataSource(DataSource targetDataSource) {
        this.targetDataSource = targetDataSource;
    }

    /**
     * Returns the stored list itself, not a copy; it is null after the no-argument constructor
     * until setRecords is called.
     */
    public List<Object[]> getRecords() {
        return records;
    }

    public void setRecords(List<Object[]> records) {
        this.records = records;
    }

    public ReplicateDirection getDirect() {
        return direct;
    }

    public void setDirect(ReplicateDirection direct) {
        this.direct = direct;
    }
}
