/*
 * Pair of counters for a replication run: records read from the source and records handled by the
 * writer. DBReplicator fills both from its worker's totals.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

public class DBReplicateResult {

    private long totalRecordsReaded;
    private long totalRecordsWrited;

    public DBReplicateResult(long totalRecordsReaded, long totalRecordsWrited) {
        this.totalRecordsReaded = totalRecordsReaded;
        this.totalRecordsWrited = totalRecordsWrited;
    }

    public long getTotalRecordsReaded() {
        return totalRecordsReaded;
    }

    public void setTotalRecordsReaded(long totalRecordsReaded) {
        this.totalRecordsReaded = totalRecordsReaded;
    }

    public long getTotalRecordsWrited() {
        return totalRecordsWrited;
    }

    public void setTotalRecordsWrited(long totalRecordsWrited) {
        this.totalRecordsWrited = totalRecordsWrited;
    }
}
